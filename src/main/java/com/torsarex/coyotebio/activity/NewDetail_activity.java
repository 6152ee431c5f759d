/*
 * Shows a web page in a WebView and lets the user share it. initView reads the weburl, image and
 * title extras, enables JavaScript and loads the URL. It rewires the title bar's right button from
 * initToolbar's default to open the share dialog, which is built from the same three extras.
 */
package com.torsarex.coyotebio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.torsarex.coyotebio.R;

public class NewDetail_activity extends BaseActivity {
	String weburl,image ,title;
	@Override
	protected void initView() {
		initToolbar(R.string.chuanranyuan, true);
		// Replaces the OneKeyActivity listener that initToolbar just attached.
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(NewDetail_activity.this);
			}
		});
		WebView webView =$(R.id.wb_newdetail);
		weburl=this.getIntent().getStringExtra("weburl");
		image = this.getIntent().getStringExtra("image");
		title = this.getIntent().getStringExtra("title");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Clears the view with empty content before the real URL loads.
		webView.loadData("", "text/html", null);
		webView.loadUrl(weburl);
		// From here on, links followed inside the page go through MyWebViewClient.
		webView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.newsdetails_activity);
	}
	class MyWebViewClient extends WebViewClient {


		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  // Loading the URL here and returning true keeps navigation inside this WebView.
		  view.loadUrl(url);
		  return true;
		 }

		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 }

		 @Override
		 public void onPageFinished(WebView view, String url) {
		 }

		}
	private void showShare(Context context) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Wechat, QZone and WechatFavorite are hidden from the share list.
		oks.addHiddenPlatform(Wechat.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);

		oks.setDialogMode();
		oks.setTitle(title);
		// The title link and the share link are both the page URL.
		oks.setTitleUrl(weburl);
		oks.setUrl(weburl);

		oks.setImageUrl(image);
		// 启动分享GUI
		oks.show(context);
	}

}
