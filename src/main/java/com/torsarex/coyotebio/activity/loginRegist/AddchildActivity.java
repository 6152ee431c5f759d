/*
 * Collects a child's photo, name, gender and signature and sends them to the server to create a
 * sub-account. With the regist flag it stays open after each success so another child can be
 * added, counting them in childNum and refusing a third. Without the flag it returns RESULT_OK to
 * the caller and finishes. A picture goes from camera (request 1) or gallery (request 2) through
 * crop (request 3), is saved to imagePath and uploaded. The upload handler stores the returned URL
 * as the image view's tag, and proving later reads that tag as the photo value.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.MyTextWatcher;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.ActionSheetDialog;
import com.torsarex.coyotebio.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddchildActivity extends BaseActivity implements View.OnClickListener {
	private RoundedImageView imageView;
	private EditText etChildName, etSignature;
	private TextView tvGender;

	/**
	 * Reset on every picture pick. The camera writes to this path, the cropped bitmap is saved
	 * over it, and the handler displays it after upload.
	 */
	private String imagePath;
	private PopupWindow popupWindowGender;
	private NumberPicker numberPicker;
	/**
	 * Indices 0 and 1 match the picker range set in initView, so getValue always indexes this
	 * array.
	 */
	private String[] genders = { "男", "女" };
	// 记录添加的孩子数量
	private int childNum;

	/**
	 * Used for the registration flow. regist true shows the tips text and the jump button, and
	 * keeps the screen open after each success.
	 */
	public static void actionStart(Context from, boolean regist) {
		Intent intent = new Intent(from, AddchildActivity.class);
		intent.putExtra("regist", regist);
		from.startActivity(intent);
	}

	/**
	 * No regist extra is set, so getBooleanExtra falls back to false and a success returns
	 * RESULT_OK to requestCode.
	 */
	public static void actionStart(BaseActivity from, int requestCode) {
		Intent intent = new Intent(from, AddchildActivity.class);
		from.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void initView() {
		if (getIntent().getBooleanExtra("regist", false)) {
			((TextView) findViewById(R.id.tv_addchild_tips)).setText(R.string.add_childcard_title);
			findViewById(R.id.btn_jump).setVisibility(View.VISIBLE);
			initPersonInfo(getString(R.string.add_child), true);
		} else
			initPersonInfo("增加子账号", true);
		imageView = (RoundedImageView) findViewById(R.id.imageview_header);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		etChildName = (EditText) findViewById(R.id.et_childname);
		etChildName.addTextChangedListener(new MyTextWatcher(etChildName, findViewById(R.id.tv_childname)));
		etSignature = (EditText) findViewById(R.id.et_sign);
		etSignature.addTextChangedListener(new MyTextWatcher(etSignature, findViewById(R.id.tv_sign)));

		findViewById(R.id.fl_addchild_header).setOnClickListener(this);
		findViewById(R.id.fl_addchild_gender).setOnClickListener(this);
		findViewById(R.id.btn_jump).setOnClickListener(this);

		// The gender popup is built once here, and showPop rebuilds it only if popupWindowGender
		// is null.
		LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout);
		View genderView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gender, layout, false);
		genderView.findViewById(R.id.pop_gender_cancel).setOnClickListener(this);
		genderView.findViewById(R.id.pop_gender_confirm).setOnClickListener(this);
		numberPicker = (NumberPicker) genderView.findViewById(R.id.numpic_gender);
		// 去除文本框获取焦点
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The last argument makes the popup focusable, so touches go to it while it is shown.
		popupWindowGender = new PopupWindow(genderView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindowGender.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));

		// The range 0..1 is set before setDisplayedValues so the two labels exactly cover it.
		numberPicker.setMaxValue(1);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(genders);
	}

	/**
	 * The title's right text becomes a save button that runs proving, and the left view closes the
	 * screen. Both callers pass true. With false, nothing is wired and the right text stays
	 * unchanged.
	 */
	protected void initPersonInfo(String titleStr, boolean showLeft) {
		View view = findViewById(R.id.title);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(titleStr);
		if (showLeft) {
			TextView rightTextView = (TextView) view.findViewById(R.id.title_right);
			rightTextView.setText("保存");
			View mTitleLeft = findViewById(R.id.title_left);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			rightTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					proving();
				}
			});
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_addchild);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_addchild_header:
			Util.getIconDialog(this, sheetItemClickListener).show();
			break;
		case R.id.fl_addchild_gender:
			showPop(v);
			break;
		case R.id.btn_jump:
			// Skips adding a child and goes straight to the main screen.
			MainActivity.actionStart(this);
			finish();
			break;
		// Confirm copies the picked label into tvGender and then falls through to the cancel case,
		// so both buttons dismiss the popup.
		case R.id.pop_gender_confirm:
			tvGender.setText(genders[numberPicker.getValue()]);
		case R.id.pop_gender_cancel:
			popupWindowGender.dismiss();
			break;
		}
	}

	/**
	 * 判断输入是否合法
	 */
	private void proving() {
		// childNum reaches 2 only after two successes in regist mode. From then on every save
		// shows this dialog, whose only button finishes and opens the main screen.
		if (childNum >= 2) {
			buildMyDialog(0, "您已经拥有两个子账户，不能继续添加，请点击“添加完成”进入卡尤迪", 0, null, R.string.add_ok,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
							MainActivity.actionStart(getContext());
						}
					}).show();
		} else {
			// Name, gender and signature are checked in that order. The first empty one shows a
			// toast and stops without any request.
			String name = etChildName.getText().toString().trim();
			if (name.length() == 0) {
				Util.Toast(this, R.string.tips_name);
				return;
			}
			// The gender is sent as the picker index, "0" or "1", not as the displayed label. The
			// tvGender text, set only by the picker's confirm and cleared by a form reset, tells
			// whether one was chosen.
			String gender = numberPicker.getValue() + "";
			if (tvGender.getText().length() == 0) {
				Util.Toast(this, R.string.qingxuanzexingbie);
				return;
			}
			String sign = etSignature.getText().toString().trim();
			if (sign.length() == 0) {
				Util.Toast(this, R.string.qingshurugexingqianming);
				return;
			} else {
				// The tag is null if no photo was ever uploaded, "" after a form reset, or the
				// uploaded URL. A null tag is sent as "".
				Object object = imageView.getTag();
				String photo;
				if (object == null) {
					photo = "";
				} else {
					photo = object.toString();
				}
				// 上传信息
				addSubUser(photo, name, gender, sign);
			}
		}
	}

	/**
	 * 添加子账户
	 */
	private void addSubUser(final String photo, final String name, final String gender, final String sign) {
		// A success goes to operate. A failure offers a retry that reuses the same captured
		// arguments, which is why they are final.
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateAddSubUser(this, photo, name, gender, sign);

		Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);

					if (data.isSuccess()) {
						String result = data.getResult();
						operate(result);
					} else {
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable() {
					
					@Override
					public void run() {
						addSubUser(photo, name, gender, sign);
					}
				});
			}
		});
	}

	/**
	 * 拉起"选择图片"弹框操作
	 */
	private ActionSheetDialog.OnSheetItemClickListener sheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {

		@Override
		public void onClick(int which) {
			// A new path is set before the source is chosen, so the camera output and the later
			// crop result both use the same file.
			imagePath = Global.getFileDir() + File.separator + Util.getTimeFileName() + ".jpg";
			// dialog参数设置
			switch (which) {
			// These request codes are matched in onActivityResult, where 3 is treated as the crop
			// result.
			case 1: // 照相机
				Intent intentcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
				startActivityForResult(intentcamera, 1);
				break;
			case 2: // 相册
				Intent intentalbum = new Intent(Intent.ACTION_PICK, null);
				intentalbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentalbum, 2);
				break;
			}
		}
	};

	/**
	 * 操作结果 填写第二个子账户/选择登录账户
	 */
	protected void operate(String result) {
		// A null result leaves the form as it is with no message.
		if (result != null) {
			if (getIntent().getBooleanExtra("regist", false)) {
				// Counted before the dialog opens. "Next" clears the form for another child, and
				// "ok" finishes and opens the main screen.
				childNum++;
				buildMyDialog(0, R.string.add_success, R.string.add_next,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Picasso.with(getContext()).load(R.drawable.icon_default_header).into(imageView);
								// Resetting the tag to "" stops the next child from being sent
								// with the previous child's photo URL.
								imageView.setTag("");
								etChildName.setText("");
								etSignature.setText("");
								// With the text cleared, the gender check fails until the picker
								// is confirmed again, although the picker keeps its last value.
								tvGender.setText("");
							}
						}, R.string.add_ok, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
								MainActivity.actionStart(getContext());
							}
						}).show();

			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * 显示性别选择框
	 * 
	 * @param view
	 */
	private void showPop(View view) {
		// 打开选择框同时隐藏键盘
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden so the bottom popup is not covered by it.
		im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (popupWindowGender == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout);
			View genderView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gender, layout, false);
			genderView.findViewById(R.id.pop_gender_cancel).setOnClickListener(this);
			genderView.findViewById(R.id.pop_gender_confirm).setOnClickListener(this);
			numberPicker = (NumberPicker) genderView.findViewById(R.id.numpic_gender);
			// 去除文本框获取焦点
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			popupWindowGender = new PopupWindow(genderView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindowGender.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));

			numberPicker.setMaxValue(1);
			numberPicker.setMinValue(0);
			numberPicker.setDisplayedValues(genders);
		}
		// The popup is shown at the bottom of the window that holds the tapped view.
		popupWindowGender.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is handled before the null check because the picture is read from
		// imagePath, not from data. A cancelled camera wrote nothing there.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Util.startPhotoZoom(this, Uri.fromFile(new File(imagePath)));
		}
		if (data == null) {
			return;
		}

		// The gallery returns the picked image's URI in data, and that URI is passed on for
		// cropping.
		if (requestCode == 2) {
			Util.startPhotoZoom(this, data.getData());
		}
		// The cropped Bitmap comes in the "data" extra and is written as JPEG at quality 100 to
		// imagePath, replacing any camera shot there. If writing fails, a toast is shown and
		// nothing is uploaded.
		if (requestCode == 3) { // 从剪切图片返回的数据
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				try {
					FileOutputStream foutput = new FileOutputStream(imagePath);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
					foutput.close();
				} catch (IOException e) {
					e.printStackTrace();
					Util.Toast(getContext(), "图片上传失败");
					return;
				}
				// This loading dialog is dismissed by the handler when the upload reports back.
				getLoadingDialog().show();
				Util.uploadPhoto(handler, imagePath);
			}
		}
	}

	/**
	 * Receives the upload outcome. What 1 carries the URL in obj, and an empty or null URL counts
	 * as a failure. What 2 is a failure. Any message dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getLoadingDialog().dismiss();
			if (msg.what == 1) {
				String url = (String) msg.obj;
				if (url == null || url.equals("")) {
					Util.Toast(getContext(), "图片上传失败");
					return;
				}
				// The tag changes only when a URL arrives, so a failed upload keeps the previous
				// photo value.
				imageView.setTag(url);
				imageView.setImageURI(Uri.fromFile(new File(imagePath)));
			}
			if (msg.what == 2) {
				showMyDialog("图片上传失败，请重新选择图片");
			}
		}
	};
}
