/*
 * Robolectric tests of profile editing, avatar upload, phone binding and the user's QR code,
 * reached from the Mine tab or started directly. The public static helpers drive the screen as a
 * user would: text and type read and set views, pickGender works the gender popup, and pickPhoto
 * answers the camera or album request and then the crop request. NATIVE graphics mode renders real
 * pixels, which the JPEG encoding and the QR decoding below depend on.
 */
package com.torsarex.coyotebio.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.Picasso;
import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest extends AppTest {

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, so text watchers fire but no key events are sent.
	 */
	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Taps the gender row, turns the picker to value and confirms; the screen first hides the keyboard of the focused view. */
	public static void pickGender(Activity screen, int row, int value) {
		// Gives the screen a focused view for the keyboard-hiding step.
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.title_text));
		screen.findViewById(row).performClick();
		View pop = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) pop.findViewById(R.id.numpic_gender)).setValue(value);
		pop.findViewById(R.id.pop_gender_confirm).performClick();
	}

	/** Taps the header, picks sheet item which (1 camera, 2 album), answers as the camera or album app would, then as the crop app. */
	public static void pickPhoto(Activity screen, int header, int which) throws Exception {
		screen.findViewById(header).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(which - 1).performClick();
		assertFalse(sheet.isShowing());
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// Camera: the JPEG goes to the file the app named in EXTRA_OUTPUT. Album: a temp file
		// whose URI is returned as the result data.
		File file = which == 1 ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: File.createTempFile("album", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A camera that wrote to EXTRA_OUTPUT returns no data, so only the album answer carries a
		// URI.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, which == 1 ? null : new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The crop request must use code 3 and point at the file just written.
		assertEquals(3, crop.requestCode);
		assertEquals(Uri.fromFile(file), crop.intent.getData());
		// The cropped picture comes back as the "data" extra, as a bitmap.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	private MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt5).performClick();
		// Waits until the profile row exists and is shown, because clicking the tab alone does not
		// guarantee that.
		waitFor(() -> main.findViewById(R.id.rl_profile) != null && main.findViewById(R.id.rl_profile).isShown());
		return main;
	}

	private Intent openProfile(MainActivity main) {
		main.findViewById(R.id.rl_profile).performClick();
		// The profile is started for result, and the intent is kept so its result can be delivered
		// back.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private String myPhoto(UserInfo user) throws Exception {
		// The photo path comes from the first entry of getsubuserlist, which the test treats as
		// the user's own entry.
		return call("/user!request.action", "{\"method\":\"getsubuserlist\",\"token\":\"" + user.getToken() + "\"}")
				.getJSONObject("result").getJSONArray("list").getJSONObject(0).getString("photopath");
	}

	@Test
	public void editAndSaveShowsOnMineTab() throws Exception {
		UserInfo user = signIn("13800000001", "abc123");
		MainActivity main = mineTab();
		Intent open = openProfile(main);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
		assertEquals(user.getName(), text(profile, R.id.et_username));
		// The signature hint is visible until a signature is typed, then it turns INVISIBLE.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_signature).getVisibility());
		type(profile, R.id.et_username, "小明爸爸");
		type(profile, R.id.et_signature, "天天开心");
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.tv_signature).getVisibility());
		pickGender(profile, R.id.fl_profile_gender, 0);
		profile.findViewById(R.id.title_right).performClick();
		waitFor(profile::isFinishing);
		// Robolectric does not hand the finished screen's result back on its own, so it is
		// forwarded here as Android would.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		assertEquals("小明爸爸", text(main, R.id.textview_username));
		assertEquals("0", SettingsHelper.getUserInfo(context).getSex());
		ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, openProfile(main)).setup().get();
		// Reopening reads the stored sex, so the chosen gender survives the round trip.
		assertEquals("男", text(again, R.id.tv_gender));
	}

	@Test
	public void newAvatarIsUploadedAndSaved() throws Exception {
		UserInfo user = signIn("13800000002", "abc123");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		pickPhoto(profile, R.id.fl_profile_header, 1);
		View header = profile.findViewById(R.id.imageview_header);
		// The header's tag holds the upload URL once the upload has finished, so waiting on it
		// orders the save after the upload.
		waitFor(() -> String.valueOf(header.getTag()).contains("/files/upload"));
		String url = (String) header.getTag();
		type(profile, R.id.tv_gender, "女");
		type(profile, R.id.et_signature, "新头像");
		profile.findViewById(R.id.title_right).performClick();
		waitFor(profile::isFinishing);
		assertEquals(url, myPhoto(user));
		// The saved URL must also be served, with HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void bindPhoneFromProfile() throws Exception {
		// Signs in through login with logintype 1 instead of signIn, then marks the user logged in
		// and stores it.
		UserInfo user = new Gson().fromJson(call("/user!request.action",
				"{\"method\":\"login\",\"params\":{\"logintype\":\"1\",\"phone\":\"qq-1\"}}").getString("result"), UserInfo.class);
		user.setLogin(true);
		SettingsHelper.setUserInfo(context, user);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.fl_profile_phone).performClick();
		Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
		type(bind, R.id.et_bind_phone, "13900000003");
		bind.findViewById(R.id.tv_getcode).performClick();
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the code the backend sent to the number just entered.
		String code = backend.lastCode("13900000003");
		type(bind, R.id.et_bind_password, "pass123");
		type(bind, R.id.et_bind_confirm_pass, "pass123");
		// Picks a wrong code that can never equal the real one.
		type(bind, R.id.et_bind_code, code.equals("000000") ? "111111" : "000000");
		ViewGroup form = (ViewGroup) bind.findViewById(R.id.et_bind_phone).getParent();
		// The confirm button is the last child of the form that holds the phone field.
		View confirm = form.getChildAt(form.getChildCount() - 1);
		confirm.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// A wrong code shows this error dialog and leaves the screen open for another try.
		assertEquals("验证码错误或已失效", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		type(bind, R.id.et_bind_code, code);
		confirm.performClick();
		waitFor(bind::isFinishing);
		shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		assertEquals("13900000003", text(profile, R.id.tv_userphone));
		assertEquals("13900000003", SettingsHelper.getUserInfo(context).getPhone());
	}

	@Test
	public void myQrCodeFromMineTabHoldsTheUid() throws Exception {
		// Picasso keeps one instance per process; one made in an earlier test no longer delivers here.
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
		UserInfo user = signIn("13800000004", "abc123");
		MainActivity main = mineTab();
		assertEquals(user.getName(), text(main, R.id.textview_username));
		main.findViewById(R.id.imageview_qrcode_scan).performClick();
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ImageView image = qr.findViewById(R.id.icon_qrcode_scan);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// getPixels gives ARGB ints, which RGBLuminanceSource takes as they are.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The decoded QR text must be exactly the user's uid.
		assertEquals(user.getUid(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
	}
}
