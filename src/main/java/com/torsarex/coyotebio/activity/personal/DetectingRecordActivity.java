/*
 * Shows the user's detection records in a list under a fixed, non-clickable column header row.
 * initView wires up the list and then calls getCheckList. That method shows a loading dialog and
 * sends the request; on success it hands the result string to analysisData, which rebuilds mList
 * and refreshes the adapter, and on a network failure it offers a retry that reruns the same
 * request.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.adapter.DetectingRecordAdapter;
import com.torsarex.coyotebio.bean.DetectingRecord;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DetectingRecordActivity extends BaseActivity{
	/**
	 * Backing list given to the adapter; analysisData empties and refills this same instance on
	 * each successful load.
	 */
	private List<DetectingRecord> mList = new ArrayList<DetectingRecord>();
	private DetectingRecordAdapter mAdapter;
	private ListView mListView;
	public static void actionStart(Context context){
		Intent i = new Intent(context, DetectingRecordActivity.class);
		context.startActivity(i);
	}
	@Override
	protected void initView() {
		initToolbar("检测记录", true);
		mListView = (ListView)findViewById(R.id.listview);
		mAdapter = new DetectingRecordAdapter(this);
		// Inflated with the list view as parent but not attached, so the row gets list-style
		// layout params; it is added as a header with isSelectable false, so it can't be clicked,
		// and before setAdapter, which older Android versions require.
		View v = LayoutInflater.from(this).inflate(R.layout.item_table_title2, mListView, false);
		mListView.addHeaderView(v, null, false);
		mListView.setAdapter(mAdapter);
		
		getCheckList();
	}
	
	private void getCheckList(){
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateGetCheckList(this);
		Global.get(this, "/record!request.action", entity, new MyJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);
					if(data.isSuccess()){
						analysisData(data.getResult());
					}else{
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						getCheckList();
					}
				});
			}
		});
	}
	
	private void analysisData(String result){
		mList.clear();
		try {
			// The result must be a JSON object holding a "list" array; Gson maps each element to a
			// DetectingRecord, so an empty array leaves the list empty.
			JSONArray array = new JSONObject(result).getJSONArray("list");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				mList.add(gson.fromJson(array.getString(i), DetectingRecord.class));
			}
			
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_detecting_record);
	}

	
}
