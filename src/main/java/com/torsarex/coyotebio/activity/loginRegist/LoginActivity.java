/*
 * Logs a user in either with phone number and password or through QQ or WeChat authorization via
 * ShareSDK. Both paths send a request built by NetworkPackageUtils to "/user!request.action"
 * through Global.get and read the reply as ResultData. On success they turn the result into a
 * UserInfo with Gson, mark it logged in, store it through SettingsHelper, start MainActivity and
 * finish. Third-party profile data arrives in the ShareSDK listener and reaches save3rdPartLogin
 * as a message to the UI-thread handler. After each login a background thread brings the JPush
 * alias in line with the user's uid, and the "users" preferences keep the remember flag and the
 * last credentials for prefilling the form.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.Logoutil;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getName();
	private CheckBox checkbox1;
	/**
	 * Editor for the "users" preferences, made in initView; the checkbox listener and startLogin
	 * both write through it.
	 */
	private SharedPreferences.Editor ed;
	private SharedPreferences sp;
	private EditText et_password;
	private EditText et_phone;
	/**
	 * Message code that carries third-party profile data to handler.
	 */
	private static final int UPDATE = 11234;
	/**
	 * Built as a field, so it is bound to the UI thread and handleMessage may show dialogs and
	 * start requests. It unpacks the Bundle filled in paListener and logs in with an empty
	 * password.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				Bundle data = msg.getData();
				String userid = data.getString("USERID");
				String name = data.getString("NAME");
				String url = data.getString("IMAGE_URL");
				String logintype = data.getString("LOGINTYPE");
				save3rdPartLogin(userid, "", logintype, name, url);
				break;
			}
		}
	};
	/**
	 * Receives ShareSDK authorization results; errors and cancellations are ignored, so the user
	 * just stays on this screen.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}

		@Override
		public void onComplete(final Platform plat, int arg1,
				HashMap<String, Object> arg2) {
			// Profile values are read into finals before removeAccount(true) is called on the
			// platform, and the worker thread below uses them.
			final PlatformDb platformDb = plat.getDb();
			final String userId = platformDb.getUserId();
			final String name = platformDb.getUserName();
			final String imgUrl = platformDb.getUserIcon();
			plat.removeAccount(true);
			// The worker thread only packs a Message; handler then runs save3rdPartLogin on the UI
			// thread.
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage(UPDATE);
					Bundle data = new Bundle();
					data.putString("USERID", userId);
					data.putString("NAME", name);
					data.putString("IMAGE_URL", imgUrl);
					data.putString("LOGINTYPE", getType(plat));
					msg.setData(data);
					handler.sendMessage(msg);
				};
			}.start();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};

	public static void ActionStart(Context from) {
		Intent intent = new Intent(from, LoginActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
	}

	@Override
	protected void initView() {
		et_password = (EditText) $(R.id.et_loginpassword);
		et_phone = (EditText) $(R.id.et_loginphone);
		checkbox1 = (CheckBox) $(R.id.checkBox1);

		// When ISCHECK was saved true, the form is filled with the last phone and any remembered
		// password; a missing key gives an empty field.
		sp = getSharedPreferences("users", MODE_PRIVATE);
		ed = sp.edit();
		boolean ISCHECK = sp.getBoolean("ISCHECK", false);
		if (ISCHECK) {
			checkbox1.setChecked(true);
			et_phone.setText(sp.getString("oa_name", ""));
			et_password.setText(sp.getString("oa_pass", ""));
			boolean AUTO_ISCHECK = sp.getBoolean("AUTO_ISCHECK", false);
			if (AUTO_ISCHECK) {
				checkbox1.setChecked(true);
			}
		}

		// Ticking or unticking saves ISCHECK at once; the stored password itself changes only when
		// startLogin next gets a reply.
		checkbox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Boolean isChecked = checkbox1.isChecked();
				ed.putBoolean("ISCHECK", isChecked);
				ed.commit();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches by view id; ids not listed here are ignored.
		switch (arg0.getId()) {
		case R.id.tv_findpass:
			onForgetPassClick();
			break;
		case R.id.bt_login:
			onLoginClick();
			break;
		case R.id.bt_regis:
			onRegisterClick();
			break;
		case R.id.iv_qq:
			onQQLogin();
			break;
		case R.id.iv_wechat:
			onWeixinLogin();
			break;
		}
	}

	/**
	 * Login type code sent to the server: QQ gives "1", WeChat "2", anything else "0", the same
	 * value phone login passes.
	 */
	private String getType(Platform platform) {
		String name = platform.getName();
		if (QQ.NAME.equals(name)) {
			return "1";
		} else if (Wechat.NAME.equals(name)) {
			return "2";
		} else {
			return "0";
		}
	}

	public void onWeixinLogin() {
		Platform wechat = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
		String type = getType(wechat);
		authorize(wechat, type);
	}

	public void onQQLogin() {
		Platform qq = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
		String logintype = getType(qq);
		authorize(qq, logintype);
	}

	/**
	 * Registers paListener, sets SSOSetting(false) and calls showUser(null) to ask for the
	 * authorized user's profile; the result comes back through paListener.onComplete.
	 */
	private void authorize(Platform plat, String type) {

		if (plat.isValid()) {
		}
		plat.setPlatformActionListener(paListener);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Sends the third-party id, name and avatar URL with the given type; the password is empty
	 * when handler calls it. A server error code shows its message, and a network failure offers a
	 * retry with identical arguments. UserLoginInfoErrorException is handled by its own excute
	 * with this context. A null UserInfo from Gson leaves the screen as it is, with the loading
	 * dialog already dismissed.
	 */
	void save3rdPartLogin(final String openid, final String password,
			final String logintype, final String name, final String url) {
		if (Util.isNetworkAvailable(this)) {
			getLoadingDialog().show();

			String entity = NetworkPackageUtils.generateLoginOther(openid,
					password, logintype, name, url);
			Global.get(LoginActivity.this, "/user!request.action", entity,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							getLoadingDialog().dismiss();
							ResultData data;
							try {
								data = new ResultData(response);
								if (data.isSuccess()) {
									Gson gson = new Gson();

									UserInfo user = gson.fromJson(
											data.getResult(), UserInfo.class);
									if (user != null) {
										user.setLogin(true);
										SettingsHelper.setUserInfo(
												getContext(), user);
										// Runs after setUserInfo so resetAliasAndTags reads the
										// user just saved.
										newThreadToReset();
										MainActivity.actionStart(getContext());
										finish();
									}
								} else {
									showMyDialog(data.getMsg());
								}
							} catch (UserLoginInfoErrorException e) {
								e.excute(getContext());
							}

						}

						@Override
						public void onFailure(int statusCode) {
							getLoadingDialog().dismiss();
							retryDialog(R.string.wangluoshibai,
									new Runnable() {
										@Override
										public void run() {
											save3rdPartLogin(openid, password,
													logintype, name, url);
										}
									});
						}
					});

		} else {
			Util.Toast(LoginActivity.this, R.string.no_network);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.loginactivity);
	}

	public void onForgetPassClick() {
		FindPassActivity.ActionStart(LoginActivity.this);
	}

	public void onRegisterClick() {
		RegisterActivity.ActionStart(LoginActivity.this);
	}

	public void onLoginClick() {
		Logoutil.LOGD(TAG, "onLoginClick");
		// Phone and password are trimmed, unlike on the recovery screen. The checks run in order:
		// non-empty, exactly 11 characters, a 1 then 3–9 then nine digits, then a non-empty
		// password. Type "0" marks a phone login.
		String mobile = et_phone.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		if (mobile.equals("")) {
			Toast.makeText(this, R.string.tip_phone_null, Toast.LENGTH_SHORT)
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
			Util.Toast(LoginActivity.this, "请输入正确的手机号");
		} else {
			if (password.equals("")) {
				Toast.makeText(this, R.string.tip_password_null,
						Toast.LENGTH_SHORT).show();
				return;
			}
			startLogin(mobile, password, "0");
		}
	}

	/**
	 * Opens MainActivity without finishing this screen.
	 */
	public void LoginSuccessClick() {
		MainActivity.actionStart(LoginActivity.this);
	}

	/**
	 * Saves the phone number before the result code is checked, so even a rejected login is
	 * remembered for prefill. A retry always resends type "0". On success the flow matches
	 * save3rdPartLogin: store the user, update the alias, open MainActivity and finish.
	 */
	void startLogin(final String mobile, final String password,
			final String logintype) {
		if (Util.isNetworkAvailable(this)) {
			getLoadingDialog().show();
			String entity = NetworkPackageUtils.generateLogin(mobile, password,
					logintype);
			Global.get(LoginActivity.this, "/user!request.action", entity,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							getLoadingDialog().dismiss();
							ResultData data;
							try {
								ed.putString("oa_name", mobile);
								// The password is kept only while 记住密码 is ticked, for initView to fill in.
								if (checkbox1.isChecked()) {
									ed.putString("oa_pass", password);
								} else {
									ed.remove("oa_pass");
								}
								ed.commit();

								data = new ResultData(response);
								if (data.isSuccess()) {
									Gson gson = new Gson();

									UserInfo user = gson.fromJson(
											data.getResult(), UserInfo.class);
									if (user != null) {
										user.setLogin(true);
										SettingsHelper.setUserInfo(getContext(), user);
										// Must follow setUserInfo, because the alias thread reads
										// the stored user.
										newThreadToReset();
										MainActivity.actionStart(getContext());
										finish();
									}
								} else {
									showMyDialog(data.getMsg());
								}
							} catch (UserLoginInfoErrorException e) {
								e.excute(getContext());
							}

						}

						@Override
						public void onFailure(int statusCode) {
							getLoadingDialog().dismiss();
							retryDialog(R.string.wangluoshibai,
									new Runnable() {
										@Override
										public void run() {
											startLogin(
													mobile,
													password,
													"0");
										}
									});
						}
					});

		} else {
			Util.Toast(LoginActivity.this, R.string.no_network);
		}
	}

	/** 开启一个新的线程，设置alias */
	private void newThreadToReset() {
		new Thread() {
			@Override
			public void run() {
				resetAliasAndTags();
			}
		}.start();
	}

	/** 重置alias */
	private void resetAliasAndTags() {
		// Runs on a worker thread. A missing user changes nothing; otherwise the JPush alias is
		// set to the uid only when the saved alias is empty or different. The new alias is saved
		// locally only when the callback reports code 0, so a failed attempt is tried again on the
		// next login.
		UserInfo userinfo = SettingsHelper.getUserInfo(LoginActivity.this);
		final String savedAlias = SettingsHelper.getAlias(LoginActivity.this);
		if (userinfo != null) {
			final String newAlias = userinfo.getUid();
			if (savedAlias.equals("") || !savedAlias.equals(newAlias)) {
				JPushInterface.setAlias(LoginActivity.this, newAlias,
						new TagAliasCallback() {

							@Override
							public void gotResult(int code, String alias,
									Set<String> set) {
								if (code == 0) {
									// 设置成功
									SettingsHelper.setAlias(LoginActivity.this,
											newAlias);
								}
							}
						});
			}
		}
	}
}
