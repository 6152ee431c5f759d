/*
 * Static helpers shared by the screens: toasts, a connectivity check, a phone format check, pixel
 * sizes, timestamp file names, avatar loading and picking, image cropping, photo upload and a
 * two-button dialog. Upload results come back as Handler messages, and dialog choices come back
 * through a DialogInfo callback.
 */
package com.torsarex.coyotebio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.view.ActionSheetDialog;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具方法
 */
public class Util {

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void Toast(Context context, int resId) {
		android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 手机号格式，与注册页相同
	 */
	public static boolean validateMobileNO(String mobile) {
		// matches needs the whole string: 11 digits, the first 1 and the second 3 to 9. For
		// example, "13912345678" passes, while "12912345678" and any 10-digit number fail. mobile
		// must not be null.
		return mobile.matches("[1][3-9]\\d{9}");
	}

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, which gives 0 here.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static int getSizeInPixels(int dp, Context context) {
		// The float result is truncated: at density 1.5, 5dp is 7.5 and becomes 7 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 以当前时间命名的文件名（不含扩展名）
	 */
	public static String getTimeFileName() {
		// The pattern gives 8 date digits, an underscore and 9 time digits down to milliseconds,
		// so two calls in the same millisecond produce the same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
	}

	/**
	 * 显示头像，地址为空时显示默认头像
	 */
	public static void setHeader(Context context, String url, ImageView imageView) {
		// Null and empty both take the default image; otherwise the default shows while loading
		// and when loading fails.
		if (url == null || url.equals("")) {
			Picasso.with(context).load(R.drawable.icon_default_header).into(imageView);
		} else {
			Picasso.with(context).load(url).placeholder(R.drawable.icon_default_header)
					.error(R.drawable.icon_default_header).into(imageView);
		}
	}

	/**
	 * 选择头像来源：1 拍照，2 从相册选择
	 */
	public static ActionSheetDialog getIconDialog(Context context, ActionSheetDialog.OnSheetItemClickListener listener) {
		return new ActionSheetDialog(context).addSheetItem("拍照", listener).addSheetItem("从相册选择", listener);
	}

	/**
	 * 裁剪图片，结果（extras里的"data"）以请求码3返回
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		// The caller's onActivityResult must match request code 3. Aspect 1:1 with a 200 by 200
		// output yields a square bitmap returned inside the intent.
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * 上传图片到 服务器地址+"/upload"（字段file）。成功发送what=1、obj=图片地址，失败发送what=2
	 */
	public static void uploadPhoto(final Handler handler, String filePath) {
		RequestParams params = new RequestParams();
		try {
			// A missing file reports what=2 at once, before any request is made.
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return;
		}
		// Each upload uses a new client, separate from the shared one in Global, and sends the
		// file as multipart form data.
		new AsyncHttpClient().post(Global.getServer() + "/upload", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					// status.code must equal ResultData.CODE_SUCCESS and result.url must exist;
					// any parse error or any other code falls through to what=2.
					if (response.getJSONObject("status").getInt("code") == ResultData.CODE_SUCCESS) {
						String url = response.getJSONObject("result").getString("url");
						handler.obtainMessage(1, url).sendToTarget();
						// Returning here keeps the failure message below from also being sent.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 提示对话框，noText为空时不显示取消按钮
	 */
	public static void showDialog(Context context, String message, String yesText, String noText,
			final DialogInfo info) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
		ok.setText(yesText);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// info is used here even when no cancel button is shown, so it must not be null.
				info.clickYes();
			}
		});
		TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
		// With no cancel text the button is hidden and clickNo can never be called.
		if (noText == null || noText.equals("")) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(noText);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					info.clickNo();
				}
			});
		}
		dialog.show();
	}

	/**
	 * Implementers must supply both methods even when only clickYes can fire.
	 */
	public interface DialogInfo {
		void clickYes();

		void clickNo();
	}
}
