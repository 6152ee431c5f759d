/*
 * Shows the signed-in user's QR code image under a titled toolbar, loading it with Picasso from
 * the value stored in user info.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.squareup.picasso.Picasso;

public class QRCodeActivity extends BaseActivity {
	public static void actionStart(Context context) {
		Intent i = new Intent(context, QRCodeActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void initView() {
		initToolbar("我的二维码", true);
		ImageView qr = (ImageView) findViewById(R.id.icon_qrcode_scan);
		// Picasso fetches the image asynchronously into the view each time the view is built.
		Picasso.with(this).load(SettingsHelper.getUserInfo(this).getTowdbarcode()).into(qr);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_qrcode);
	}
}
