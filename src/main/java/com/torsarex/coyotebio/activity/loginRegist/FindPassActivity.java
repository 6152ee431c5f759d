/*
 * Runs the first step of password recovery: the user enters a phone number, asks for a
 * verification code, then submits the number and the code. On server success it opens
 * ResetPasswordActivity with the number as the "phone" extra. Both requests go through Global.get
 * to "/user!request.action" with bodies built by NetworkPackageUtils, and show the loading dialog
 * while pending. Each reply is read as a status object whose code is compared with
 * ResultData.CODE_SUCCESS. A successful code request starts a 60-second MyCountDown that relabels
 * the code button each second and keeps it unclickable until it ends; onDestroy cancels it.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.Cust_Tilebar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements Cust_Tilebar.OnClickListener {

	/**
	 * Set by onFindpassClick just before its request and read later by Confirmpassword to pass on;
	 * the code request never sets it.
	 */
	private String pPhone;
	private Cust_Tilebar titlebar_findpass;
	private EditText et_findphone;
	private EditText et_findvercode;
	private Button tv_findvcode;
	/**
	 * Null until the first successful code request, then replaced by each later one.
	 */
	private MyCountDown cd;

	/**
	 * Starts this screen from the given activity with no extras.
	 */
	public static void ActionStart(Activity from) {
		Intent intent = new Intent(from, FindPassActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void initView() {
		titlebar_findpass = (Cust_Tilebar) $(R.id.titlebar_findpass);
		setImmerseLayout(titlebar_findpass);
		titlebar_findpass.setOnClickListener(this);

		et_findphone = (EditText) $(R.id.et_findphone);
		et_findvercode = (EditText) $(R.id.et_findvercode);
		tv_findvcode = (Button) $(R.id.bt_find_getvcode);

	}

	// 获取验证码
	public void onGetVerifyCoadeButtonClick(View view) {
		// Checks run in order and stop at the first failure: empty, a length other than 11, then
		// the pattern. The pattern needs a 1, a digit from 3 to 9 and nine more digits, so
		// 13812345678 passes and 12812345678 fails. Nothing is trimmed, so a trailing space fails
		// the length check.
		final String mobile = et_findphone.getText().toString();
		if (mobile.equals("")) {
			Toast.makeText(this, R.string.tip_phone_input, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (mobile.length() != 11) {
			Toast.makeText(this, R.string.tip_phone_no_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Pattern ph = Pattern.compile("[1][3-9]\\d{9}");
		Matcher mPh = ph.matcher(mobile);
		if (!mPh.matches()) {
			Util.Toast(FindPassActivity.this, "请输入正确的手机号");
		} else {
			StartGetVerifyCode(mobile);
		}
	}

	/**
	 * Sends only when a network is reported available. A failed request offers a retry that calls
	 * this method again with the same number. An exception thrown inside the try shows the generic
	 * code error toast instead.
	 */
	void StartGetVerifyCode(final String mobile) {
		if (Util.isNetworkAvailable(this)) {
			getLoadingDialog().show();
			try {
				Global.get(FindPassActivity.this, "/user!request.action",
						NetworkPackageUtils.generateCode(mobile, "1"),
						new MyJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								getLoadingDialog().dismiss();
								showvercode(response);

							}

							@Override
							public void onFailure(int statusCode) {
								getLoadingDialog().dismiss();
								retryDialog(R.string.wangluoshibai,
										new Runnable() {
											@Override
											public void run() {
												StartGetVerifyCode(mobile);
											}
										});
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FindPassActivity.this,
						getString(R.string.err_get_code, ""),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 判断验证码
	private void showvercode(JSONObject response) {
		try {
			// Expects {"status":{"code","msg"}}. On success it also reads result.codes, which
			// throws if absent and so lands in the catch without starting the countdown. Any other
			// code shows msg in a dialog.
			JSONObject mStatus = response.getJSONObject("status");
			int code = mStatus.getInt("code");
			String msg = mStatus.getString("msg");
			if (code == ResultData.CODE_SUCCESS) {
				JSONObject result = response.getJSONObject("result");
				result.getString("codes");
				startCountDown();
				// Stays unclickable until MyCountDown.onFinish makes it clickable again.
				tv_findvcode.setClickable(false);

			} else {
				showdialog(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Util.Toast(this, getString(R.string.err_get_code, ""));
		}
	}

	/**
	 * Single-button dialog with the server message; both callbacks do nothing, so it only informs.
	 */
	private void showdialog(String msg) {
		Util.showDialog(this, msg, "确定", "", new Util.DialogInfo() {

			@Override
			public void clickYes() {

			}

			@Override
			public void clickNo() {

			}
		});
	}

	private void startCountDown() {
		// 60000 ms in total with 1000 ms ticks, so onTick labels the button with the whole seconds
		// left, starting near 60.
		cd = new MyCountDown(60000, 1000);
		cd.start();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would go on updating this finished screen.
		if (cd != null) {
			cd.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Created on the UI thread, so its callbacks run there and may change the button directly.
	 */
	private class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			tv_findvcode.setTextColor(getResources().getColor(R.color.zread));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 45900 ms left shows 45.
			tv_findvcode.setText(getString(R.string.tips_get_verify_code,
					millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Puts back the original label and lets the button be clicked again so a new code can
			// be requested.
			tv_findvcode.setTextColor(getResources().getColor(R.color.zread));
			tv_findvcode.setText(R.string.get_verify_code);
			tv_findvcode.setClickable(true);
		}
	}

	// 点击下一步
	public void onFindpassClick(View view) {
		// Applies the same phone checks as the code request. Then the code must be non-empty and
		// exactly six characters before anything is sent. The number is stored in pPhone first so
		// Confirmpassword can forward it.
		pPhone = et_findphone.getText().toString();
		String vVercode = et_findvercode.getText().toString();
		if (pPhone.equals("")) {
			Toast.makeText(this, R.string.tip_phone_input, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (pPhone.length() != 11) {
			Toast.makeText(this, R.string.tip_phone_no_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Pattern ph = Pattern.compile("[1][3-9]\\d{9}");
		Matcher mPh = ph.matcher(pPhone);
		if (!mPh.matches()) {
			Util.Toast(FindPassActivity.this, "请输入正确的手机号");
		} else {
			if (vVercode.equals("")) {
				Toast.makeText(this, R.string.tip_vercode, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (vVercode.length() != 6) {
				Toast.makeText(this, R.string.tip_vercode_no_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Util.isNetworkAvailable(this)) {
				getLoadingDialog().show();
				try {
					Global.get(FindPassActivity.this, "/user!request.action",
							NetworkPackageUtils.findpassword(pPhone, vVercode),
							new MyJsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									getLoadingDialog().dismiss();
									Confirmpassword(response);

								}

								@Override
								public void onFailure(int statusCode) {
									getLoadingDialog().dismiss();
									retryDialog(R.string.wangluoshibai,
											new Runnable() {
												@Override
												public void run() {
												}
											});
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FindPassActivity.this,
							getString(R.string.err_get_code, ""),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * On success it opens ResetPasswordActivity and leaves this screen on the back stack;
	 * otherwise it shows msg. A malformed reply is only logged, with no message to the user.
	 */
	private void Confirmpassword(JSONObject response) {
		try {
			JSONObject mStatus = response.getJSONObject("status");
			int code = mStatus.getInt("code");
			String msg = mStatus.getString("msg");
			if (code == ResultData.CODE_SUCCESS) {

				Intent intent = new Intent();
				intent.putExtra("phone", pPhone);
				intent.setClass(this, ResetPasswordActivity.class);
				startActivity(intent);
			} else {
				showdialog(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.findpass_acitivity);
	}

	@Override
	public void onOtherClicked() {

	}

	@Override
	public void onBackClicked() {
		// The title bar's back action closes the screen; onOtherClicked ignores the other title
		// bar action.
		finish();
	}

}
