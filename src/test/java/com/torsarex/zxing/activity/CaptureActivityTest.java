package com.torsarex.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torsarex.coyotebio.FriendsTestBase;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.AddFriendActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptureActivityTest extends FriendsTestBase {

	/** A 640x480 NV21 preview frame showing a QR code of text. */
	private static byte[] frame(String text) throws Exception {
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				if (m.get(x, y))
					nv21[(y + 90) * 640 + x + 170] = 0;
		return nv21;
	}

	@Test
	public void scanningAFriendsCodeSendsARequest() throws Exception {
		UserInfo b = signIn("13800000002", "123456");
		signIn("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt4).performClick();
		waitFor(() -> shown(main, R.id.addfriend_qr));
		main.findViewById(R.id.addfriend_qr).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(8, scan.requestCode & 0xffff);

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame(b.getUid()));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(b.getUid(), result.getStringExtra("result"));

		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView found = add.findViewById(R.id.search_result);
		waitFor(() -> found.getText().length() > 0);
		assertEquals(b.getName(), found.getText().toString());
		((EditText) add.findViewById(R.id.et_content)).setText("我是小A");
		add.findViewById(R.id.ok).performClick();
		waitFor(add::isFinishing);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());

	}
}
