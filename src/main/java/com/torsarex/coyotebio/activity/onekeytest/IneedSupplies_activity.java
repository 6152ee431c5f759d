/*
 * Collects a delivery address and an optional note and submits them to the order endpoint. The
 * address is picked on a separate screen, and its result sets both the visible text and addressid.
 * Confirming checks only that the address text is non-empty before it sends the id and the note. A
 * successful save shows a dialog whose confirm button clears both fields, and a login error in the
 * reply is passed to the exception's own handler.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.Cust_Tilebar;

import org.apache.http.Header;
import org.json.JSONObject;

public class IneedSupplies_activity extends BaseActivity implements Cust_Tilebar.OnClickListener {
	private Cust_Tilebar titlebar_needsupplies;
	private EditText et_extra;
    /**
     * Set only from the address screen's result and null until then.
     */
    private String addressid;
	private int TAG_CHECKADDRESS = 1232;
	private TextView tv_showmap,tv_address;
	
	public static void ActionStart(Activity from) {
		Intent intent = new Intent(from, IneedSupplies_activity.class);
		from.startActivity(intent);
	}


	@Override
	protected void initView() {
		titlebar_needsupplies = (Cust_Tilebar) $(R.id.titlebar_needsupplies);
		setImmerseLayout(titlebar_needsupplies);
		titlebar_needsupplies.setOnClickListener(this);
		
		tv_address = $(R.id.tv_address);
		tv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckAddress(v);
			}
		});
		et_extra = $(R.id.et_extra);
		
		tv_showmap = $(R.id.tv_showmap);
		tv_showmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent().setClass(IneedSupplies_activity.this,
						Searchnearbyshop_activity.class));
			}
		});
	}
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.needsupplies_activity);
	}


	@Override
	public void onBackClicked() {
		finish();
	}
	
	/**
	 * The check is on the displayed text, which onActivityResult sets together with addressid, so
	 * a non-empty address means an id was stored too.
	 */
	public void ConfirmAddAddress(View view){
		String add = tv_address.getText().toString();
		String extra = et_extra.getText().toString();
		if(add.equals("")){
			Util.Toast(this, "地址未选择");
		}else{
			StartSubmitNetWork(addressid,extra);
		}
	}

	private void StartSubmitNetWork(String addressid, String extra) {
		getLoadingDialog().show();
		String data = NetworkPackageUtils.SubmitAddress(this,addressid,extra);
		Global.get(this, "/order!request.action", data,new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);
					if (data.isSuccess()) {
						startshowdialog();
					} else {
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					// The login error is acted on with the current context rather than only
					// printed.
					e.excute(getContext());
				}
			}
			
			@Override
			public void onFailure(int code) {
				// On failure the dialog closes with no message, and the form keeps its values.
				getLoadingDialog().dismiss();
			}
		});
	}

	private void startshowdialog() {
		Util.showDialog(IneedSupplies_activity.this, "保存成功", "确定", "", new Util.DialogInfo() {

			@Override
			public void clickYes() {
				// Clears the form after saving. addressid keeps its old value, but the empty text
				// blocks the next submit until a new address is chosen.
				tv_address.setText("");
				et_extra.setText("");
			}

			@Override
			public void clickNo() {
			}
		});
	}
	
	@Override
	public void onOtherClicked() {
		Detectiondescription_activity.ActionStart(IneedSupplies_activity.this);
	}
	
	public void CheckAddress(View view) {
		startActivityForResult(
				new Intent(this, CheckAddress_activity.class),
				TAG_CHECKADDRESS);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			// result is "address;addressId", or ";" when nothing was chosen
			String checkedAddress = data.getStringExtra("checkadddress");
			// Example: "Main St 1;42" sets the text to "Main St 1" and addressid to "42"; the ";"
			// value leaves both unchanged.
			if(!checkedAddress.equals(";")){
				String str[] = checkedAddress.split(";");
				tv_address.setText(str[0]);
				addressid = str[1];
			}
		}
	}
}
