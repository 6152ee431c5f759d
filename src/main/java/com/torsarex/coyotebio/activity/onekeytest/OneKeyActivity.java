/*
 * Entry screen with two actions, each gated on a stored login. wehave opens FirstClickAddSpecial
 * to bind samples, and weneed opens the address request screen. Both read the user info from
 * settings on every click. If none is stored or the user is not logged in, both show the same
 * dialog offering to open the login screen.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.view.Cust_Tilebar;

public class OneKeyActivity extends BaseActivity implements Cust_Tilebar.OnClickListener {
	private Cust_Tilebar titlebar_newtest;

	@Override
	protected void initView() {
		titlebar_newtest = $(R.id.titlebar_newtest);
		setImmerseLayout(titlebar_newtest);
		titlebar_newtest.setOnClickListener(this);
		 
	}

	public void wehave(View view) {
		UserInfo userInfo = SettingsHelper.getUserInfo(getContext());
		if(userInfo!=null&&userInfo.isLogin()){
			startActivity(new Intent().setClass(getContext(),
					FirstClickAddSpecial.class));
		}else{
			ToastDialog();
		}
	}

	private void ToastDialog() {
		// The positive button opens the login screen and closes the dialog, while the negative
		// button only closes it. In both cases the user stays on this screen, so after logging in
		// they must press the action again.
		buildMyDialog(0, "登录后才能绑定耗材哦,是否去登录?", android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginActivity.ActionStart(getContext());
				dialog.dismiss();
			}
			
		}, android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public void weneed(View view) {
		UserInfo userInfo = SettingsHelper.getUserInfo(getContext());
		if(userInfo!=null&&userInfo.isLogin()){
			// getContext is cast to Activity because ActionStart takes an Activity.
			IneedSupplies_activity
			.ActionStart((Activity) getContext());
		}else{
			ToastDialog();
		}
		
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.onekeytest_activity);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onOtherClicked() {
		Detectiondescription_activity.ActionStart(OneKeyActivity.this);
	}

}
