/*
 * Shows one detection result (order number, sample id, sample type, result and suggestion) and,
 * when the server returns several samples, lets the user switch between them through a drop-down
 * anchored on the sample id. initView uses the launch intent to choose which of three request
 * forms getJcjg sends. analysisData parses the reply into hcid (sample ids in server order) and
 * mMap (id to result), and setValue fills the views. showPopupWindow and its item clicks read
 * those two fields, so they do nothing until a reply with a list has arrived.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.DetectingResult;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectingResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvOrderId, tvSampleId, tvSampleType, tvResult, tvSuggest;
	private PopupWindow popupWindow;
	
	//记录数据
	private String[] hcid;
	/**
	 * Keyed by sample id; a repeated id keeps the last parsed entry while hcid still lists it
	 * twice, so both popup rows show that entry.
	 */
	private Map<String, DetectingResult> mMap = new HashMap<String, DetectingResult>();
	
	public static void actionStart(Context context) {
		Intent i = new Intent(context, DetectingResultActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * Puts "default" 0 so that initView takes the id branch; only one of orderId or hcid is
	 * stored, chosen by isOrderId.
	 */
	public static void actionStart(Context context, String id, boolean isOrderId){
		Intent i = new Intent(context, DetectingResultActivity.class);
		i.putExtra("default", 0);
		if( isOrderId ){
			i.putExtra("orderId", id);
		}else{
			i.putExtra("hcid", id);
		}
		context.startActivity(i);
		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_detecting_result);
	}

	@Override
	protected void initView() {
		initToolbar("检测结果", true);
		
		tvOrderId = (TextView) findViewById(R.id.tv_orderid);
		tvSampleId = (TextView) findViewById(R.id.tv_sampleid);
		tvSampleType = (TextView) findViewById(R.id.tv_sampletype);
		tvResult = (TextView) findViewById(R.id.tv_result);
		tvSuggest = (TextView) findViewById(R.id.tv_suggest);
		tvSampleId.setOnClickListener(this);
		
		Intent intent = getIntent();
		// The no-argument actionStart leaves out "default", so the fallback 1 leads to a request
		// with no id.
		if( intent.getIntExtra("default", 1) == 0 ){
			getJcjg(intent.getStringExtra("orderId"), intent.getStringExtra("hcid"));
			// When opened by hcid, the sample id view gets no click listener and loses its
			// drop-down icon, so the popup can't be opened.
			if( intent.getStringExtra("orderId") == null ){
				tvSampleId.setOnClickListener(null);
				tvSampleId.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}else{
			getJcjg();
		}
	}

	private void getJcjg(){
		getJcjg(null, null);
	}
	
	/**
	 * orderId wins when both ids are given, and with neither the generic request is built; the
	 * final parameters let the retry Runnable resend exactly the same request.
	 */
	private void getJcjg(final String orderId, final String hcid){
		getLoadingDialog().show();
		String entity;
		if( orderId == null && hcid == null ){
			entity = NetworkPackageUtils.generateGetJcjg(this);
		}else{
			if( orderId != null ){
				entity = NetworkPackageUtils.generateGetJcjgByOrderid(this, orderId);
			}else{
				entity = NetworkPackageUtils.generateGetJcjgByHcid(this, hcid);
			}
		}
		Global.get(this, "/record!request.action", entity, new MyJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);
					if( data.isSuccess() ){
						analysisData(data.getResult());
					}else{
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						getJcjg( orderId, hcid );
					}
				});
			}
		});
	}
	
	private void analysisData(String result) throws JSONException{
		if( result != null ){
			JSONObject json = new JSONObject(result);
			String orderNum = json.optString("orderNum");
			if( orderNum != null ){
				tvOrderId.setText(orderNum);
			}
			
			// With a "list" array, every entry is stored and the last one is displayed; for
			// example, samples A, B, C give hcid [A, B, C] and show C. Without the array, the
			// whole result is read as a single DetectingResult and hcid keeps its earlier value.
			JSONArray array = json.optJSONArray("list");
			Gson gson = new Gson();
			if( array != null ){
				int len = array.length();
				hcid = new String[len];
				for (int i = 0; i < len; i++) {
					DetectingResult ret = gson.fromJson(array.getString(i), DetectingResult.class);
					mMap.put(ret.getHcid(),  ret);
					hcid[i] = ret.getHcid();
					if( i == len-1 ){
						setValue(ret);
					}
				}
			}else{
				DetectingResult ret = gson.fromJson(result, DetectingResult.class);
				setValue(ret);
			}
			
		}
	}
	
	void setValue(DetectingResult ret){
		tvSampleId.setText(ret.getHcid());
		tvSampleType.setText(ret.getTypeName());
		tvResult.setText(ret.getResult());
		tvSuggest.setText(ret.getJianyi());
	}
	
	void showPopupWindow(View v) {
		// The popup is built once and sized to the anchor's width at that moment. Its rows are
		// taken from hcid as it stood then, so there is none until a "list" array has arrived.
		if( hcid == null ){
			return;
		}
		if( popupWindow == null ){
			LinearLayout layout = (LinearLayout)findViewById(R.id.root_layout);
			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_colddays, layout, false);
			popupWindow = new PopupWindow(view, v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
			
			ListView listView = (ListView) view.findViewById(R.id.listview_colddays);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow.dismiss();
					// position indexes hcid directly because the popup list has no header rows;
					// picking the second row shows mMap.get(hcid[1]).
					setValue(mMap.get(hcid[position]));
				}
			});
			SimpleAdapter adapter = new SimpleAdapter(this, getList(), R.layout.textview_pathography, new String[]{"key"}, new int[]{android.R.id.text1});
			listView.setAdapter(adapter);
		}
		popupWindow.showAsDropDown(v);
	}
	
	/**
	 * Builds one map per sample id under "key", which the SimpleAdapter binds to text1. hcid must
	 * be non-null, and showPopupWindow checks this before calling.
	 */
	List<Map<String, String>> getList(){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		int len = hcid.length;
		for (int i = 0; i < len; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", hcid[i]);
			list.add(map);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sampleid:
			showPopupWindow(v);
			break;
		}
	}

}
