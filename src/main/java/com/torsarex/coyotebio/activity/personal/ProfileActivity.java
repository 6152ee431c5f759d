/*
 * Lets the signed-in user, or a user passed in through intent extras, edit a profile's avatar,
 * name, gender and signature, and save them to the server. initView fills the fields either from
 * stored settings or from the extras. Taps open an avatar action sheet, phone binding, or bottom
 * pop-ups for gender and birthday. The avatar goes from camera or gallery to cropping; the cropped
 * bitmap is then written to imagePath and uploaded, and the handler puts the returned URL in the
 * image view's tag. Saving validates the fields and sends them; on success it returns and
 * broadcasts the new values, then finishes.
 */
package com.torsarex.coyotebio.activity.personal;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.MyTextWatcher;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.ActionSheetDialog;
import com.torsarex.coyotebio.view.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code for phone binding, kept apart from codes 1, 2 and 3, which onActivityResult
	 * uses for camera, gallery and crop.
	 */
	private final int requestCodeBind = 9;
	private PopupWindow popupWindowGender;
	private PopupWindow popupWindowBirthday;
	private NumberPicker numberPicker;
	private DatePicker datePicker;
	private RoundedImageView imageView;
	private EditText etUserName, etSignature;
	private TextView tvPhone, tvGender, tvBirthday;
	/**
	 * Target file for the avatar. It is set on each action sheet choice, written by the camera or
	 * by the crop result, and then uploaded and shown.
	 */
	private String imagePath;
	/**
	 * Label order matters: index 0 is sent as "0" and any other label as "1", and the picker
	 * values 0 and 1 index this array.
	 */
	private String[] genders = new String[] { "男", "女" };
	/**
	 * Id sent with the edit and returned in the result. It comes from stored user info or from the
	 * "uid" extra.
	 */
	private String userId = "";

	public static void actionStart(Activity context, int requestCode) {
		Intent i = new Intent(context, ProfileActivity.class);
		context.startActivityForResult(i, requestCode);
	}

	/**
	 * Any extras select the second branch of initView. The keys read are uid, photo, name, sex and
	 * sign, plus position when saving.
	 */
	public static void actionStart(Activity context, Bundle b, int requestCode) {
		Intent i = new Intent(context, ProfileActivity.class);
		i.putExtras(b);
		context.startActivityForResult(i, requestCode);
	}

	@Override
	protected void initView() {
		initPersonInfo("个人信息修改", true);
		imageView = (RoundedImageView) findViewById(R.id.imageview_header);
		etUserName = (EditText) findViewById(R.id.et_username);
		etUserName.addTextChangedListener(new MyTextWatcher(etUserName, findViewById(R.id.tv_username)));
		tvPhone = (TextView) findViewById(R.id.tv_userphone);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		etSignature = (EditText) findViewById(R.id.et_signature);
		etSignature.addTextChangedListener(new MyTextWatcher(etSignature, findViewById(R.id.tv_signature)));
		Bundle bundle = getIntent().getExtras();
		// No extras means the signed-in user's own profile, loaded from stored settings.
		if(bundle == null) {
			UserInfo info = SettingsHelper.getUserInfo(this);
			userId = info.getUid();
			Util.setHeader(this, info.getPhotopath(), imageView);
			// The tag, not the drawable, holds the photo value that proving sends. A later
			// successful upload replaces it with the returned URL.
			imageView.setTag(info.getPhotopath());
			etUserName.setText(info.getName());
			tvPhone.setText(info.getPhone());
			// Stored sex "0" shows the first label and any other non-empty value shows the second.
			// An empty value stays empty, so proving rejects it until a gender is picked.
			tvGender.setText(info.getSex().equals("") ? "" : (info.getSex().equals("0") ? "男" : "女" ));
			etSignature.setText(info.getSays());
			// The row opens phone binding only when the trimmed phone is not 11 characters long.
			// For example, an empty phone makes it clickable, while an 11-digit one does not.
			if(tvPhone.getText().toString().trim().length()!=11) findViewById(R.id.fl_profile_phone).setOnClickListener(this);
		} else {
			userId = bundle.getString("uid");
			String photoPath = bundle.getString("photo");
			Util.setHeader(this, photoPath, imageView);
			imageView.setTag(photoPath);
			etUserName.setText(bundle.getString("name"));
			// The sex extra is shown as given. editMyInfo sends "0" only if it equals the first
			// label, and "1" otherwise.
			tvGender.setText(bundle.getString("sex"));
			etSignature.setText(bundle.getString("sign"));
			findViewById(R.id.fl_profile_phone).setVisibility(View.GONE);
			findViewById(R.id.profile_line).setVisibility(View.GONE);
		}
		// Puts the cursor after the loaded name.
		etUserName.setSelection(etUserName.getText().toString().length());
		findViewById(R.id.fl_profile_header).setOnClickListener(this);
		findViewById(R.id.fl_profile_gender).setOnClickListener(this);
		findViewById(R.id.fl_profile_birthday).setOnClickListener(this);
		
	}

	/**
	 * Sets the title text. When showLeft is true, it also shows a left button that finishes
	 * without saving and sets the right text as the save button that runs proving.
	 */
	protected void initPersonInfo(String titleStr, boolean showLeft) {
		View view = findViewById(R.id.title);
		TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText(titleStr);
        if(showLeft) {
            TextView rightTextView = (TextView) view.findViewById(R.id.title_right);
            rightTextView.setText("保存");
            // 顶部左边按钮
            View mTitleLeft = findViewById(R.id.title_left);
            mTitleLeft.setVisibility(View.VISIBLE);
            mTitleLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            rightTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    proving();
                }
            });
        }
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_profile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_profile_header:
			Util.getIconDialog(this, sheetItemClickListener).show();
			break;
		case R.id.fl_profile_phone:
			BindPhoneActivity.actionStart(this, requestCodeBind);
			break;
		case R.id.fl_profile_gender:
			showPopGender(v);
			break;
		case R.id.fl_profile_birthday:
			showPopBirthday(v);
			break;
		// There is no break here, so after writing the date this case falls through to cancel, and
		// the pop-up closes either way. DatePicker months are zero-based: 5 March 2000 gives month
		// 2, written as 2000-3-5 with no zero padding.
		case R.id.pop_birthday_confirm:
			tvBirthday.setText(new StringBuilder().append(datePicker.getYear()).append("-")
					.append(datePicker.getMonth() + 1).append("-").append(datePicker.getDayOfMonth()));
		case R.id.pop_birthday_cancel:
			popupWindowBirthday.dismiss();
			break;
		// Same fall-through: the picked value 0 or 1 selects the label, then the pop-up closes.
		case R.id.pop_gender_confirm:
			tvGender.setText(genders[numberPicker.getValue()]);
		case R.id.pop_gender_cancel:
			popupWindowGender.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Trims and checks name, gender and signature in that order, and shows one toast for the first
	 * empty field. Only when all three are non-empty does it send; the birthday is not checked or
	 * sent.
	 */
	private void proving() {
    	String name = etUserName.getText().toString().trim();
    	if (name.length() == 0) {
    		Util.Toast(this, R.string.tips_name);
		} else {
			String gender = tvGender.getText().toString().trim();
			if (gender.length() == 0) {
				Util.Toast(this, R.string.qingxuanzexingbie);
			} else {
				String sign = etSignature.getText().toString().trim();
				if (sign.length() == 0) {
					Util.Toast(this, R.string.qingshurugexingqianming);
				} else {
					Object object = imageView.getTag();
					// A null tag becomes an empty photo value.
					String photo = object==null?"":object.toString();
					editMyInfo(photo, name, gender, sign);
				}
			}
		}
    }
	
	private void editMyInfo(final String photo, final String name, final String gender, final String sign){
		// Gender is sent as a code, while the label itself is kept for the result intent.
		String entity = NetworkPackageUtils.generateEditMyInfo(userId,photo,name,gender.equals(genders[0])?"0":"1",sign);
		Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					ResultData data = new ResultData(response);
					if(data.isSuccess()) {
						Util.Toast(getContext(), "修改成功");
						// One intent serves as both the activity result and a broadcast with
						// action del_uid, carrying the saved values. Its gender extra holds the
						// label, not the code.
						Intent intent = new Intent("del_uid");
						intent.putExtra("uid", userId);
						intent.putExtra("name", name);
						intent.putExtra("sign", sign);
						intent.putExtra("gender", gender);
						intent.putExtra("photo", photo);
						// The position is echoed only when the screen was opened with extras, so
						// the caller can tell which entry changed.
						if(getIntent().getExtras()!=null) {
							intent.putExtra("position", getIntent().getExtras().getInt("position"));
						}
						setResult(RESULT_OK, intent);
						sendBroadcast(intent);
						finish();
					} else {
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode){
				// Retry resends the same captured values, including the same photo.
				retryDialog(R.string.wangluoshibai, new Runnable() {
					
					@Override
					public void run() {
						editMyInfo(photo, name, gender, sign);
					}
				});
			}
		});
	}
	
	// 性别选择
	private void showPopGender(View view) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so it does not cover the bottom pop-up; this uses the currently
		// focused view's window token.
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The pop-up and its picker are built once and reused, so the last picked value stays
		// selected on reopening.
		if (popupWindowGender == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout);
			View v = LayoutInflater.from(this).inflate(R.layout.popupwindow_gender, layout, false);
			v.findViewById(R.id.pop_gender_cancel).setOnClickListener(this);
			v.findViewById(R.id.pop_gender_confirm).setOnClickListener(this);
			numberPicker = (NumberPicker) v.findViewById(R.id.numpic_gender);
			// Blocking descendant focus keeps the picker's inner text field from taking focus and
			// the keyboard.
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			popupWindowGender = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindowGender.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
			// The range 0 to 1 matches the two labels in genders.
			numberPicker.setMaxValue(1);
			numberPicker.setMinValue(0);
			numberPicker.setDisplayedValues(genders);
		}
		popupWindowGender.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	// 生日选择
	private void showPopBirthday(View view) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (popupWindowBirthday == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout);
			View v = LayoutInflater.from(this).inflate(R.layout.popupwindow_birthday, layout, false);
			v.findViewById(R.id.pop_birthday_cancel).setOnClickListener(this);
			v.findViewById(R.id.pop_birthday_confirm).setOnClickListener(this);
			datePicker = (DatePicker) v.findViewById(R.id.pop_datePicker);
			// The maximum date is fixed when the pop-up is first built, so no later date can be
			// picked.
			datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
			datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			popupWindowBirthday = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindowBirthday.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
		}
		popupWindowBirthday.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the null-data test, because the camera writes to imagePath and may return
		// no intent. A cancelled camera wrote nothing there.
		if (requestCode == 1 && resultCode == RESULT_OK) {// 拍照返回，裁剪拍摄的图片
			Util.startPhotoZoom(this, Uri.fromFile(new File(imagePath)));
		}
		if (data != null) {
			// Gallery pick: the chosen image's URI is passed on for cropping.
			if (requestCode == 2) {
				Util.startPhotoZoom(this, data.getData());
			}
			if (requestCode == 3) {// 取得裁剪后的图片
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap comes in the "data" extra. It is written as a quality-100
					// JPEG to imagePath, overwriting any camera file there.
					Bitmap photo = extras.getParcelable("data");
					FileOutputStream foutput;
					try {
						foutput = new FileOutputStream(imagePath);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
						foutput.close();
					} catch (IOException e) {
						e.printStackTrace();
						// If the write fails, no upload starts and the loading dialog is never
						// shown.
						Util.Toast(getContext(), "图片上传失败");
						return;
					}
					getLoadingDialog().show();
					// The loading dialog stays up until the handler receives the upload result.
					Util.uploadPhoto(handler, imagePath);
				}
			}
			// Binding succeeded: the row stops opening binding, and the new phone is shown and
			// saved into stored user info.
			if (requestCodeBind == requestCode && resultCode == RESULT_OK) {
				findViewById(R.id.fl_profile_phone).setOnClickListener(null);
				tvPhone.setText(data.getStringExtra("phone"));
				UserInfo info = SettingsHelper.getUserInfo(this);
				info.setPhone(data.getStringExtra("phone"));
				SettingsHelper.setUserInfo(this, info);
			}
		}
	}

	/**
	 * Receives upload results passed back through this handler. what 1 carries the URL in obj, and
	 * what 2 signals failure; the loading dialog is dismissed for any message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getLoadingDialog().dismiss();
			if (msg.what == 1) {// 上传成功
				String url = (String) msg.obj;
				// A null or empty URL counts as a failure and leaves the old tag and picture in
				// place.
				if (url == null || url.equals("")) {
					Util.Toast(getContext(), "图片上传失败");
					return;
				}
				imageView.setTag(url);
				// The picture is shown from the local file, while the tag keeps the remote URL for
				// saving.
				imageView.setImageURI(Uri.fromFile(new File(imagePath)));
			}
			if (msg.what == 2) {
				showMyDialog("图片上传失败，请重新选择图片");
			}
		};
	};

	// 头像选择
	private ActionSheetDialog.OnSheetItemClickListener sheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			// A new time-named path is made on every choice, before the camera or gallery starts,
			// so later results write to this file.
			imagePath = Global.getFileDir() + File.separator + Util.getTimeFileName() + ".jpg";
			Intent i;
			switch (which) {
			// Item 1 starts the camera, which writes to imagePath; item 2 opens the image gallery;
			// any other item only sets the path.
			case 1:
				Intent intentcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
				startActivityForResult(intentcamera, 1);//采用ForResult打开
				break;
			case 2:
				i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, 2);
				break;
			default:
				break;
			}
		}
	};

	
}
