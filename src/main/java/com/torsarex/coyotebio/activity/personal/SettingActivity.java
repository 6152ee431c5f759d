/*
 * Settings screen that opens About Us and handles logout. The logout button is hidden unless a
 * saved user exists and is flagged as logged in. Pressing it asks for confirmation, and only the
 * confirm button clears the stored user and restarts the main screen in a fresh task.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

/**
 * 设置：关于我们、退出登录。未登录也可进入，此时不显示退出登录。
 */
public class SettingActivity extends BaseActivity {

	public static void actionStart(Context context) {
		Intent i = new Intent(context, SettingActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initView() {
		initToolbar(R.string.title_setting, true);
		findViewById(R.id.btn_about_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.actionStart(SettingActivity.this);
			}
		});
		View logout = findViewById(R.id.btn_logout);
		UserInfo user = SettingsHelper.getUserInfo(this);
		// A stored user whose login flag is false is treated the same as no user.
		if (user == null || !user.isLogin()) {
			logout.setVisibility(View.GONE);
		}
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildMyDialog(null, "确定退出登录吗？", getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						logout();
					}
				}, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	/** 清除保存的用户，关闭当前任务中的界面，重新打开未登录的主界面 */
	private void logout() {
		// The user is removed first, so the new MainActivity finds no saved user.
		SettingsHelper.removeUserInfo(this);
		Intent i = new Intent(this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK finishes every activity in the task before MainActivity starts,
		// so Back cannot return to screens opened while logged in.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
}
