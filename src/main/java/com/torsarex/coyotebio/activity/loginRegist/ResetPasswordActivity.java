/*
 * Lets a user set a new password for the phone number given in the intent's phone extra. The
 * confirm button applies the same password rules as registration, then sends the phone number and
 * new password to the shared user request path through Global.get. The response status picks the
 * dialog: on success a fixed message whose OK opens the login screen; on any other code the server
 * message, whose OK does nothing. An HTTP failure offers a retry that repeats the same request.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.view.View;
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

public class ResetPasswordActivity extends BaseActivity implements Cust_Tilebar.OnClickListener
{

	private Cust_Tilebar titlebar_resetpas;
	private EditText reg_confirm_password, reg_password;
	private String phone;

	@Override
	protected void initView()
	{
		// Read once during setup; if the extra is missing, phone stays null.
		phone = getIntent().getStringExtra("phone");
		titlebar_resetpas = $(R.id.titlebar_resetpas);
		setImmerseLayout(titlebar_resetpas);
		titlebar_resetpas.setOnClickListener(this);
		reg_confirm_password = $(R.id.reset_confirm_password);
		reg_password = $(R.id.reset_password);
	}

	/**
	 * Stops at the first failed check with a toast: empty password, pattern failure (6 to 20
	 * letters and digits that mix both kinds, so a1b2c3 passes and 123456 fails), empty
	 * confirmation, mismatch.
	 */
	public void reset_btn_confirm(View view)
	{
		String password = reg_password.getText().toString();
		String confirmpassword = reg_confirm_password.getText().toString();
		if (password.equals(""))
		{
			Util.Toast(this, R.string.tip_password_null);
		}
		else
		{
			Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
			Matcher m = p.matcher(password);
			if (!m.matches())
			{
				Util.Toast(this, R.string.tip_password_min);
			}
			else
			{
				if (password.length() < 6)
				{
					Util.Toast(this, R.string.tip_password_min);
				}
				else
				{
					if (confirmpassword.equals(""))
					{
						Util.Toast(this, R.string.tip_confirm_password_null);
					}
					else
					{
						if (!password.equals(confirmpassword))
						{
							Util.Toast(this, R.string.tip_passwd_uniform);
						}
						else
						{
							// The confirmation is sent, and at this point it equals the password.
							startResetPasss(phone, confirmpassword);
						}
					}
				}
			}
		}

	}

	/**
	 * The parameters are final so the retry Runnable can call this method again with the same
	 * values; each retry shows the loading dialog again and builds a new request.
	 */
	private void startResetPasss(final String phone, final String confirmpassword)
	{
		if (Util.isNetworkAvailable(this))
		{
			getLoadingDialog().show();
			try
			{
				String entity = NetworkPackageUtils.generateResetPwd(phone, confirmpassword);
				Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						getLoadingDialog().dismiss();
						ConfirmResetpassword(response);
					}

					@Override
					public void onFailure(int statusCode)
					{
						getLoadingDialog().dismiss();
						// Unlike registration, a network failure here offers a retry dialog.
						retryDialog(R.string.wangluoshibai, new Runnable()
						{
							@Override
							public void run()
							{
								startResetPasss(phone, confirmpassword);
							}
						});
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.err_get_code, ""), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parse errors are only printed. The status code is passed to showdialog so that its OK button
	 * knows whether to go to the login screen.
	 */
	private void ConfirmResetpassword(JSONObject response)
	{
		try
		{
			JSONObject status = response.getJSONObject("status");
			int code = status.getInt("code");
			String msg = status.getString("msg");
			if (code == ResultData.CODE_SUCCESS)
			{
				showdialog("重置密码成功!", code);
			}
			else
			{
				showdialog(msg, code);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showdialog(String msg, final int code)
	{
		Util.showDialog(this, msg, "确定", "", new Util.DialogInfo()
		{
			@Override
			public void clickYes()
			{
				// Only a success code navigates, and this screen is not finished here.
				if (code == ResultData.CODE_SUCCESS)
				{
					LoginActivity.ActionStart(ResetPasswordActivity.this);
				}
			}

			@Override
			public void clickNo()
			{
			}
		});
	}

	@Override
	public void onOtherClicked()
	{

	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.regispassword_activity);
	}

	@Override
	public void onBackClicked()
	{
		finish();
	}

}
