/*
 * Drives phone-number sign-up: the user enters a phone number, a password and the password again,
 * asks the server for a verification code, then submits all four fields. Both buttons run the same
 * client-side checks before any request, and both requests go through Global.get to the same path,
 * with NetworkPackageUtils building a different body for each. A successful code request starts a
 * 60-second countdown that disables the code button. A successful registration stores the returned
 * user as logged in, and a confirmation dialog then routes to a first-run screen or the main
 * screen and closes this one. The countdown timer is the only state kept between calls, and
 * onDestroy cancels it.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.Cust_Tilebar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements Cust_Tilebar.OnClickListener
{

	private Cust_Tilebar titlebar_regis;
	private EditText et_regisphone,et_regispass,et_againpass,et_vercode;
	private Button tv_getvcode;
	private SharedPreferences sp;
	private boolean agree = true;
	/**
	 * Set by startCountDown after each successful code request; it is null until then, which
	 * onDestroy checks for.
	 */
	private MyCountDown countDown;

	public static void ActionStart(Activity activity)
	{
		Intent mIntent = new Intent(activity, RegisterActivity.class);

		activity.startActivity(mIntent);
	}

	@Override
	protected void initView()
	{
		// Views are looked up with the inherited $ helper, and this activity is registered as the
		// title bar's listener, whose callbacks are onBackClicked and onOtherClicked below.
		titlebar_regis = $(R.id.titlebar_regis);
		setImmerseLayout(titlebar_regis);
		titlebar_regis.setOnClickListener(this);
		et_regisphone=$(R.id.et_regisphone);
		et_regispass=$(R.id.et_regispass);
		et_againpass=$(R.id.et_againpass);
		et_vercode=$(R.id.et_vercode);
		tv_getvcode=$(R.id.tv_getvcode);
	}

	public void OnCoyoteAgreementClick(View view)
	{
		Intent intent = new Intent(this, Coyotebioprotocol_activity.class);
		// The agreement page is an HTML file bundled in the app's assets, handed to the viewer
		// screen through the URL extra.
		intent.putExtra("URL", "file:///android_asset/html/yonghuxieyi.htm");
		this.startActivity(intent);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.register_activity);
	}

	@Override
	public void onOtherClicked()
	{
	}

	@Override
	public void onBackClicked()
	{
		finish();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: empty phone, wrong
	 * length, phone pattern, empty password, password pattern, empty confirmation, mismatch, empty
	 * code; StartRegister is called only when all of them pass.
	 */
	public void onRegisClick(View view){
		String phone=et_regisphone.getText().toString();
		String password=et_regispass.getText().toString();
		String confirmpassword=et_againpass.getText().toString();
		String verifycode=et_vercode.getText().toString();
		if(phone.equals("")){
			Util.Toast(this,R.string.tip_phone_null);
		}
		else if(phone.length()!=11){
			Util.Toast(this,R.string.tip_phone_no_error);
		}
		else{
			// The phone number must be 1, then a digit from 3 to 9, then nine more digits:
			// 13000000000 passes, while 12000000000 fails on the second digit.
			Pattern ph=Pattern.compile("[1][3-9]\\d{9}");
			Matcher mPh=ph.matcher(phone);
			if(!mPh.matches())
			{
				Util.Toast(this, "请输入正确的手机号");
			}else {
				if(password.equals(""))
				{
					Util.Toast(this,R.string.tip_password_null);
				}
				else {
					// The password must be 6 to 20 ASCII letters and digits, and the two
					// lookaheads reject strings made only of digits or only of letters: abc123
					// passes, while 123456 and abcdef fail.
					Pattern p=Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
					Matcher m=p.matcher(password);
					if(!m.matches()){
						Util.Toast(this,R.string.tip_password_min);
					}
					else {
						if(password.length() < 6){
							Util.Toast(this,R.string.tip_password_min);
						}
						else {
							if(confirmpassword.equals(""))
							{
								Util.Toast(this,R.string.tip_confirm_password_null);
							}
							else {
								if(!password.equals(confirmpassword))
								{
									Util.Toast(this,R.string.tip_passwd_uniform);
								}
								else {
									if(verifycode.equals("")){
										Util.Toast(this,R.string.code_null);
									}
									else {
										StartRegister(phone,password,verifycode);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Needs a network connection, otherwise only a toast is shown; an exception while building or
	 * sending the request is reported with an error toast.
	 */
	void StartRegister(String phone, String password, String verifycode){
		if (Util.isNetworkAvailable(this)) {
			getLoadingDialog().show();
			try{
				Global.get(this, "/user!request.action", NetworkPackageUtils.generateRegister(phone,password, verifycode), new MyJsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						getLoadingDialog().dismiss();
						try
						{
							// On success the result is deserialised by Gson into UserInfo, flagged
							// as logged in and saved through SettingsHelper before the success
							// dialog appears; any parsing exception is only printed, because the
							// loading dialog is already gone.
							ResultData data = new ResultData(response);
							if (data.isSuccess())
							{
								Gson mGson = new Gson();
								UserInfo user = mGson.fromJson(data.getResult(), UserInfo.class);
								user.setLogin(true);
								SettingsHelper.setUserInfo(getContext(), user);
								ShowMyDialog("注册成功!");
							}
							else
							{
								// Note the lowercase s: this is an inherited method, not
								// ShowMyDialog below, so confirming it does not run that dialog's
								// navigation.
								showMyDialog(data.getMsg());
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode){
						// An HTTP failure only removes the loading dialog; no message or retry is
						// shown.
						getLoadingDialog().dismiss();

					}
				});
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.err_reg, ""), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, R.string.no_network,  Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Confirming routes onward through whetherfirstinstal and then finishes this screen; the
	 * second button label is empty and its callback does nothing.
	 */
	private void ShowMyDialog(String tip)
	{
		Util.showDialog(this, tip, "确定", "", new Util.DialogInfo()
		{
			@Override
			public void clickYes()
			{
				whetherfirstinstal();
				finish();
			}

			@Override
			public void clickNo()
			{
			}
		});
	}

	/**
	 * Reads the is_first flag from the config preferences with a default of true. The first time,
	 * it writes false with a synchronous commit and opens AddchildActivity with true; every later
	 * call opens MainActivity instead. The sp field is assigned only here.
	 */
	private void whetherfirstinstal()
	{
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		if (sp.getBoolean("is_first", true))
		{
			sp.edit().putBoolean("is_first", false).commit();
			AddchildActivity.actionStart(this,true);
		}
		else
		{
			MainActivity.actionStart(this);
		}
	}

	/**
	 * Hides the keyboard, then repeats the registration checks except the verification code, so a
	 * code is requested only when phone, password and confirmation are all valid.
	 */
	public void onGetVerifyCoadeButtonClick(View view){
		mustHideSoft();
		String phone=et_regisphone.getText().toString();
		String password=et_regispass.getText().toString();
		String confirmpassword=et_againpass.getText().toString();
		if(phone.equals("")){
			Util.Toast(this,R.string.tip_phone_null);
		}else if(phone.length()!=11){
			Util.Toast(this,R.string.tip_phone_no_error);
		}else {
			Pattern ph=Pattern.compile("[1][3-9]\\d{9}");
			Matcher mPh=ph.matcher(phone);
			if(!mPh.matches())
			{
				Util.Toast(this, "请输入正确的手机号");
			}else {
				if(password.equals(""))
				{
					Util.Toast(this,R.string.tip_password_null);
				}
				else {
					Pattern p=Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
					Matcher m=p.matcher(password);
					if(!m.matches())
					{
						Util.Toast(this,R.string.tip_password_min);
					}
					else {
						if(password.length() < 6)
						{
							Util.Toast(this,R.string.tip_password_min);
						}
						else {
							if(confirmpassword.equals(""))
							{
								Util.Toast(this,R.string.tip_confirm_password_null);
							}
							else {
								if(!password.equals(confirmpassword))
								{
									Util.Toast(this,R.string.tip_passwd_uniform);
								}
								else {
									// Shown here and again inside StartGetVerifyCode; the
									// no-network branch there dismisses it.
									getLoadingDialog().show();
									StartGetVerifyCode(phone);
								}
							}
						}
					}}
			}
		}
	}

	/**
	 * Only a success status whose result holds a codes entry starts the countdown and locks the
	 * button. Any other status shows the server message in a plain dialog, and a missing or
	 * malformed field gives an error toast.
	 */
	private void showvercode(JSONObject response)
	{
		try
		{
			JSONObject status=response.getJSONObject("status");
			int code=status.getInt("code");
			String msg=status.getString("msg");
			if(code==ResultData.CODE_SUCCESS)
			{
				// Throws (and skips the countdown) if the result carries no code
				JSONObject result=response.getJSONObject("result");
				result.getString("codes");

				startCountDown();
				tv_getvcode.setClickable(false);
			}
			else
			{
				showdialog(msg);
			}


		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.Toast(this, getString(R.string.err_get_code, ""));
		}

	}
	/**
	 * Both callbacks are empty, so this dialog only displays the message.
	 */
	private void showdialog(String msg)
	{
		Util.showDialog(this, msg, "确定", "", new Util.DialogInfo()
		{
			@Override
			public void clickYes()
			{
			}

			@Override
			public void clickNo()
			{
			}
		});
	}
	void StartGetVerifyCode(String phone)
	{
		if (Util.isNetworkAvailable(this))
		{
			try
			{
				getLoadingDialog().show();
				String entity = NetworkPackageUtils.generateCode(phone, "0");
				Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						getLoadingDialog().dismiss();
						showvercode(response);
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.err_get_code, ""), Toast.LENGTH_SHORT).show();
			}
		} else {
			// The caller showed the loading dialog before this check.
			getLoadingDialog().dismiss();
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Once per interval it writes the whole seconds left onto the code button; when done it
	 * restores the label and makes the button clickable again.
	 */
	private class MyCountDown extends CountDownTimer{
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 42500 ms left shows 42.
			tv_getvcode.setText(getString(R.string.tips_get_verify_code, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			tv_getvcode.setText(R.string.get_verify_code);
			tv_getvcode.setClickable(true);
		}
	}

	private void startCountDown(){
		// 60000 ms in total with 1000 ms ticks gives about one label update per second for a
		// minute; each call puts a new timer in the field.
		countDown = new MyCountDown(60000, 1000);
		countDown.start();
	}

	@Override
	protected void onDestroy()
	{
		// A countdown still running would go on updating this finished screen.
		if (countDown != null)
		{
			countDown.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard by passing the current decor view's window token to the
	 * InputMethodManager with no flags.
	 */
	protected void mustHideSoft()
	{
		View v =getWindow().peekDecorView();
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
