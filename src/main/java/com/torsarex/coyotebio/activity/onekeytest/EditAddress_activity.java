/*
 * Prefills a form from the extras CheckAddress_activity passes for one address and validates the
 * edits the same way as the add page. The edits are then sent with the unchanged address id. That
 * id comes only from the Intent and is never shown, and it decides which record the server
 * updates. The success dialog's 确定 sets RESULT_OK with a non-null Intent, which makes the list
 * page reload.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.Cust_Tilebar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑地址页面
 */
public class EditAddress_activity extends BaseActivity implements
		Cust_Tilebar.OnClickListener {

	private EditText et_edit_Consignee;
	private EditText et_edit_callnumber;
	private EditText et_edit_detailaddress;
	private Cust_Tilebar titlebar_editadress;
	/**
	 * These values are read from the Intent. The first three only prefill the fields, while
	 * Detailed_addressid is passed through to the save request.
	 */
	private String Consignee;
	private String callnumber;
	private String Detailed_address;
	private String Detailed_addressid;

	@Override
	protected void initView() {
		titlebar_editadress = $(R.id.titlebar_editadress);
		setImmerseLayout(titlebar_editadress);
		titlebar_editadress.setOnClickListener(this);
		Consignee = getIntent().getStringExtra("Consignee");
		callnumber = getIntent().getStringExtra("callnumber");
		Detailed_address = getIntent().getStringExtra("Detailed_address");
		Detailed_addressid = getIntent().getStringExtra("Detailed_addressid");
		
		et_edit_Consignee = $(R.id.et_edit_Consignee);
		et_edit_callnumber = $(R.id.et_edit_callnumber);
		et_edit_detailaddress = $(R.id.et_edit_detailaddress);
		et_edit_Consignee.setText(Consignee);
		et_edit_callnumber.setText(callnumber);
		et_edit_detailaddress.setText(Detailed_address);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.editaddress_activity);
	}

	/**
	 * 保存编辑好的地址按钮被点击
	 * @param view
	 */
	public void SaveEditAddress(View view) {
		// The text is read fresh on each click, so the edited value is sent, not the prefilled
		// one.
		String edit_Consignee = et_edit_Consignee.getText().toString();
		String edit_callnumber = et_edit_callnumber.getText().toString();
		String edit_detailaddress = et_edit_detailaddress.getText().toString();
		// Checks stop at the first failure, in this order: consignee, empty phone, length,
		// pattern, address.
		if (edit_Consignee.equals("")) {
			Util.Toast(this, "收货人不能为空");
		} else if (edit_callnumber.equals("")) {
			Util.Toast(this,"电话不能为空");
		} else {
			// For example, "15912345" fails here with tip_phone_no_error, while "10912345678"
			// passes the length test but not the pattern.
			if (edit_callnumber.length() != 11) {
				Util.Toast(this, R.string.tip_phone_no_error);
			} else {
				// "1", then 3 to 9, then nine digits, e.g. 15912345678. matches() needs the
				// whole string to fit.
				Pattern ph = Pattern.compile("[1][3-9]\\d{9}");
				Matcher mPh = ph.matcher(edit_callnumber);
				if (!mPh.matches()) {
					// 判断手机号码是否符合要求
					Util.Toast(this,"请输入正确的手机号");
				} else {
					if (edit_detailaddress.equals("")) {
						Util.Toast(this, "地址不能为空");
					} else {
						// The arguments go in the order phone, name, address, id, matching
						// StartSaveEditAddress's parameters.
						StartSaveEditAddress(edit_callnumber,edit_Consignee,
								edit_detailaddress,Detailed_addressid);
					}
				}
			}
		}
	}

	/**
	 * 上传网络保存编辑修改号的地址
	 * @param callnumber2
	 * @param edit_Consignee
	 * @param edit_detailaddress
	 * @param detailedAddressid
	 */
	private void StartSaveEditAddress(String callnumber2,
			String edit_Consignee, String edit_detailaddress,
			String detailedAddressid) {
		getLoadingDialog().show();
		Global.get(this, "/record!request.action",NetworkPackageUtils
				.SaveEditAddress(this, callnumber2, edit_Consignee, edit_detailaddress, detailedAddressid),
						new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The loading dialog is dismissed on both paths. A network failure shows
						// no message and leaves the form open for another try.
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								showeditdialog();
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							// A UserLoginInfoErrorException raised while wrapping the reply goes
							// to its excute with this context.
							e.excute(getContext());
						}
					}
					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
					}
				});
	}

	/**
	 * 地址编辑成功dialog
	 */
	private void showeditdialog() {
		Util.showDialog(this, "编辑成功!", "确定", "", new Util.DialogInfo() {
			
			@Override
			public void clickYes() {
				setResult(Activity.RESULT_OK, new Intent()); 
				finish();
			}
			
			@Override
			public void clickNo() {
				
			}
		});
		
	}
	
	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onOtherClicked() {
		// Opens OneKeyActivity over this page without finishing it or setting a result.
		startActivity(new Intent(this, OneKeyActivity.class));
	}
}
