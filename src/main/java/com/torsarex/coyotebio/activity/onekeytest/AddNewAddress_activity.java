/*
 * Collects a consignee, an 11-digit mobile number and a detailed address, checks them in a fixed
 * order, and sends them to the server as a new address. Savenewaddress stops at the first failed
 * check with a toast. Only when all checks pass does Startsave send the request behind a loading
 * dialog. A success reply opens a dialog whose 确定 returns RESULT_OK with a non-null empty Intent,
 * and the address list page treats that as a signal to reload.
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
 * 添加新地址页面
 */
public class AddNewAddress_activity extends BaseActivity implements Cust_Tilebar.OnClickListener {
	private EditText et_add_Consignee;
	private EditText et_add_callnumber;
	private EditText et_add_detailaddress;
	private Cust_Tilebar titlebar_addnew;

	@Override
	protected void initView() {
		titlebar_addnew = $(R.id.titlebar_addnew);
		setImmerseLayout(titlebar_addnew);
		titlebar_addnew.setOnClickListener(this);
		et_add_Consignee = $(R.id.et_add_Consignee);
		et_add_detailaddress = $(R.id.et_add_detailaddress);
		et_add_callnumber = $(R.id.et_add_callnumber);
	}

	/**
	 * 保存按钮被点击
	 * 
	 * @param view
	 */
	public void Savenewaddress(View view) {
		// Checks run in this order: consignee, empty phone, phone length, phone pattern, address.
		// For example, a blank consignee together with a blank address reports only the consignee.
		String Consignee = et_add_Consignee.getText().toString();
		String callnumber = et_add_callnumber.getText().toString();
		String detailaddress = et_add_detailaddress.getText().toString();
		if (Consignee.equals("")) {
			Util.Toast(this, "收货人不能为空");
		} else if (callnumber.equals("")) {
			Util.Toast(this,"电话不能为空");
		} else {
			// The length test comes first. "1381234567" (10 digits) gets tip_phone_no_error, while
			// "12812345678" (11 digits, second digit 2) passes this test but fails the pattern
			// below.
			if (callnumber.length() != 11) {
				Util.Toast(this, R.string.tip_phone_no_error);
			} else {
				// Accepts "1", then 3 to 9, then nine digits, e.g. 13812345678. matches()
				// requires the whole string to fit.
				Pattern ph = Pattern.compile("[1][3-9]\\d{9}");
				Matcher mPh = ph.matcher(callnumber);
				if (!mPh.matches()) {
					// 判断手机号码是否符合要求
					Util.Toast(this,"请输入正确的手机号");
				} else {
					if (detailaddress.equals("")) {
						Util.Toast(this, "地址不能为空");
					} else {
						// The arguments go in the order phone, name, address, matching Startsave's
						// parameters.
						Startsave(callnumber, Consignee, detailaddress);
					}
				}
			}
		}
	}

	/**
	 * 保存新地址网络请求
	 */
	private void Startsave(final String phone, final String name,
			final String address) {
		getLoadingDialog().show();
		Global.get(this, "/record!request.action",NetworkPackageUtils
				.SaveNewAddress(this, phone,name, address),new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Both callbacks dismiss the loading dialog opened by Startsave; a network
						// failure shows nothing else.
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								//弹出对话框显示是否保存成功
								showdialog(phone,name,address);
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							// A UserLoginInfoErrorException raised while wrapping the reply is
							// handed to its own excute with this context, and no result dialog is
							// shown.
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
	 * 上面网络请求成功之后弹出对话框
	 */
	private void showdialog(String phone, String name, String address) {
		Util.showDialog(this, "保存成功!", "确定", "", new Util.DialogInfo() {
			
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
	protected void setContentView() {
		setContentView(R.layout.addnewaddress_activity);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onOtherClicked() {
		// The title bar's other button opens OneKeyActivity on top of this page without finishing
		// it.
		startActivity(new Intent(this, OneKeyActivity.class));
	}
}
