/*
 * Scans a QR code from the camera preview and returns its text. onCreate puts a full-screen
 * SurfaceView beneath the layout's other views and asks for camera permission if needed. onResume
 * opens the camera and starts the preview with this activity as the frame callback, and
 * surfaceCreated attaches the preview to the surface. onPreviewFrame decodes each frame until one
 * succeeds, and onPause releases the camera. mCamera is non-null only between a permitted onResume
 * and the next onPause.
 */
package com.torsarex.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torsarex.coyotebio.R;

import java.io.IOException;

/**
 * 二维码扫描：相机预览显示在 SurfaceView 上，预览帧用 zxing 解码，
 * 扫到后以 RESULT_OK 返回，扫描内容放在 String extra "result" 中。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	/**
	 * Request code sent with the camera permission request.
	 */
	private static final int REQUEST_CAMERA = 1;
	private Camera mCamera;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private QRCodeReader mReader = new QRCodeReader();

	/**
	 * The caller gets RESULT_OK with the scanned text in the String extra "result" through
	 * onActivityResult.
	 */
	public static void actionStartForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		// 预览放在最底层，遮罩和扫描框在其上
		SurfaceView surfaceView = new SurfaceView(this);
		((ViewGroup) findViewById(R.id.capture_containter)).addView(surfaceView, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This activity receives the surface callbacks, so surfaceCreated can attach the camera
		// once the surface exists.
		surfaceView.getHolder().addCallback(this);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 授权后从权限对话框回来时会再次执行 onResume
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// 先开始预览取帧，Surface 建好后再设置预览显示（见 surfaceCreated）
		mCamera = Camera.open();
		// Every preview frame is delivered to onPreviewFrame.
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grant array is treated as a denial, so the screen closes without scanning. A
		// grant needs no work here, because onResume opens the camera.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame after
			// the camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size is read from the camera's current parameters. The whole frame is the crop
		// area, not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// zxing reads the first width*height bytes as luminance, which is the Y plane of the
		// default NV21 preview format. A 640x480 frame uses its first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Clearing the callback stops later frames from producing a second result while finish
			// takes effect.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 本帧没有识别到二维码，等下一帧
		} finally {
			// The reset runs after success and failure alike, so no decoder state carries into the
			// next frame.
			mReader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera is not open yet, for example while permission is pending, nothing is
		// attached here.
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
