/*
 * Shows a full-page explanatory image under a title bar whose back button closes the page.
 * ActionStart lets any activity open it.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.view.Cust_Tilebar;
import com.squareup.picasso.Picasso;

/**
 * 检测描述
 */
public class Detectiondescription_activity extends BaseActivity implements Cust_Tilebar.OnClickListener {

	public static void ActionStart(Activity from) {
		Intent intent = new Intent(from, Detectiondescription_activity.class);
		from.startActivity(intent);
	}

	@Override
	protected void initView() {
		Cust_Tilebar titlebar_detedes = $(R.id.titlebar_detedes);
		ImageView mImageView = $(R.id.mImageView);
		setImmerseLayout(titlebar_detedes);// 设置沉浸式布局
		titlebar_detedes.setOnClickListener(this);//设置监听
		// centerInside together with fit scales the drawable to the view's measured size without
		// cropping.
		Picasso.with(this).load(R.drawable.check).centerInside().fit().into(mImageView);//加载说明图片

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.detectiondescription_activity);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	/**
	 * The title bar's other button does nothing on this page.
	 */
	@Override
	public void onOtherClicked() {
	}
}
