/*
 * Shows a bundled HTML page in a WebView under a custom title bar whose back button closes the
 * screen. ActionStart puts the asset URL in the "URL" extra, and initView loads it with JavaScript
 * enabled.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.view.Cust_Tilebar;

public class Coyotebioprotocol_activity extends BaseActivity implements 	Cust_Tilebar.OnClickListener {
    private Cust_Tilebar titlebar_protocol;
	WebView mWebView;
	public static void ActionStart (Activity from) {
		Intent intent = new Intent(from, Coyotebioprotocol_activity.class);
		intent.putExtra("URL", "file:///android_asset/html/yonghuxieyi.htm");
		from.startActivity(intent);
	}
	@Override
	protected void initView() {
		titlebar_protocol = (Cust_Tilebar) $(R.id.titlebar_protocol);
		mWebView = (WebView) $(R.id.webview);
		setImmerseLayout(titlebar_protocol);
		// This activity handles the title bar's events: back finishes it, and the other button
		// does nothing.
		titlebar_protocol.setOnClickListener(this);
		String url = getIntent().getStringExtra("URL");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With no URL extra, the WebView stays blank.
		if (url!=null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.coyotebioprotocol_activity);
	}
	@Override
	public void onBackClicked() {
		finish();
	}
	@Override
	public void onOtherClicked() {
	}

}
