/*
 * Binds a phone number to the account. The user enters a number, a password twice and a
 * six-character SMS code, and the screen returns the number to its caller on success. The get-code
 * text sends a code request, then counts down once a second using the shared time field before it
 * can be pressed again. onConfirm validates the form and only then calls bind, which on success
 * sets RESULT_OK with a "phone" extra and finishes. Network failures offer a retry dialog.
 */
package com.torsarex.coyotebio.activity.personal;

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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
	
	private EditText editTextPhone,editTextPassword,editTextConfirmPwd,editTextCode;
	private TextView textViewGetCode;
	
	/**
	 * Started for a result so that the caller can read the bound number from the "phone" extra in
	 * its result callback.
	 */
	public static void actionStart(Activity context,int requestCode){
		Intent i = new Intent(context,BindPhoneActivity.class);
		context.startActivityForResult(i, requestCode);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bind_phone); 
	}

	@Override
	protected void initView() {
		initToolbar("绑定手机号", true);
		editTextPhone = (EditText) findViewById(R.id.et_bind_phone);
		editTextPassword = (EditText) findViewById(R.id.et_bind_password);
		editTextConfirmPwd = (EditText) findViewById(R.id.et_bind_confirm_pass);
		editTextCode = (EditText) findViewById(R.id.et_bind_code);
		textViewGetCode = (TextView) findViewById(R.id.tv_getcode);
		textViewGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSms();
			}
		});
	}
	
	/**
	 * The checks run in order, and the first one that fails shows its message and stops. A valid
	 * form goes to bind. Phone and code are trimmed, but the passwords are compared as typed. The
	 * code must be exactly 6 characters, so "12345" fails with the format message.
	 */
	public void onConfirm(View v){
		final String phone = editTextPhone.getText().toString().trim();
		final String password = editTextPassword.getText().toString();
		String confirmPwd = editTextConfirmPwd.getText().toString();
		final String code = editTextCode.getText().toString().trim();
		if(phone == null || phone.equals("")){
			showMyDialog("手机号不能为空");
		} else if(!Util.validateMobileNO(phone)){
			showMyDialog("手机号格式不正确");
		} else if(password == null || password.equals("")){
			showMyDialog("密码不能为空");
		} else if(!password.equals(confirmPwd)){
			showMyDialog("两次密码不一致");
		} else if(code == null || code.equals("")){
			showMyDialog("验证码不能为空");
		} else if(code.length() != 6){
			showMyDialog("验证码格式错误");
		} else {
			bind(phone,password,code);
		}
	}
	
	private void bind(final String phone,final String password,final String code){
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateBDPhone(this, phone, password, code);
		Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData resultData = new ResultData(response);
					if(resultData.isSuccess()){
						// The caller receives the number that was submitted, not one read from the
						// reply.
						BindPhoneActivity.this.setResult(RESULT_OK, new Intent().putExtra("phone", phone));
						BindPhoneActivity.this.finish();
					} else {
						showMyDialog(resultData.getMsg());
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
						bind(phone,password,code);
					}
				});
			}
		});
	}
	
	/**
	 * Seconds left on the code-button countdown. It is shared by every round of delayedSmsBtn and
	 * is put back to 60 when a countdown ends.
	 */
	int time = 60;
	
	private void sendSms() {
		String phoneNum = editTextPhone.getText().toString();
		if (phoneNum == null || phoneNum.equals("")) {
			showMyDialog("手机号不能为空");
		} else if (!Util.validateMobileNO(phoneNum)) {
			showMyDialog("手机号格式不正确");
		} else {
			sendCode(phoneNum);
		}
	}
	
	private void sendCode(final String phone) {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateCode(phone, "0");
		Global.get(this, "/user!request.action", entity,new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				getLoadingDialog().dismiss();
				// 处理返回数据
				try {
					ResultData resultData = new ResultData(response);
					if(resultData.isSuccess()){
						// The result is parsed only as a check: if it is not a JSON object, the
						// JSONException skips both the toast and the countdown.
						new JSONObject(resultData.getResult());
						Util.Toast(BindPhoneActivity.this, "验证码发送成功");
						delayedSmsBtn();
					} else {
						showMyDialog(resultData.getMsg());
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
						// The retry goes through sendSms, so the phone field is read and validated
						// again rather than reusing the number that failed.
						sendSms();
					}
				});
			}
		});
	}

	/**
	 * Disables the button, shows the current count, and schedules the next step 1000 ms later.
	 * Starting from 60, it shows 60, 59 and so on down to 1. The run that finds time equal to 1
	 * re-enables the button, restores its label and resets time to 60, so the button stays
	 * disabled for 60 seconds in all.
	 */
	private void delayedSmsBtn() {
		textViewGetCode.setEnabled(false);
		textViewGetCode.setText(time+"");
		if (time > 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if ((time - 1) == 0) {
						textViewGetCode.setEnabled(true);
						textViewGetCode.setText(R.string.get_verify_code);
						time = 60;
					} else {
						time--;
						delayedSmsBtn();
					}
				}
			}, 1000);
		}
	}
}
