/*
 * An exception for failed login checks that can also send the app back to login: excute shows a
 * short toast, deletes the stored user info, broadcasts Global.RECEIVER_CLOSE_ALL_ACTIVITY and
 * then starts LoginActivity.
 */
package com.torsarex.coyotebio.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;

/**
 * 登录验证出错的异常，比如没有token，没有传入用户名或密码
 */
public class UserLoginInfoErrorException extends Exception {

	private static final long serialVersionUID = -572249339715481026L;

	public void excute(Context context) {
		Toast.makeText(context, R.string.zhanghaodengluguoshi, Toast.LENGTH_SHORT).show();
		SettingsHelper.removeUserInfo(context);
		context.sendBroadcast(new Intent(Global.RECEIVER_CLOSE_ALL_ACTIVITY));
		LoginActivity.ActionStart(context);
	}

}
