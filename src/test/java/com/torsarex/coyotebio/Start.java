/*
 * Runs the app's launcher screen under Robolectric from a plain main method. main hands this class
 * to JUnit. Its single test finds the launch activity through the package manager, builds it with
 * setup and flushes the main looper. It then prints every visible non-empty text depth-first and
 * renders the decor view to target/start.png. The exit status is 0 only when the test passes.
 */
package com.torsarex.coyotebio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start on this machine: Robolectric is the host. Starts the launcher activity named in the
 * manifest, prints the visible texts of its screen and writes a picture of it to target/start.png.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.torsarex.coyotebio.Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The unchecked cast relies on the manifest's launcher naming an Activity subclass, which
		// Class.forName loads by name.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup drives the activity through create, start, post-create, resume and visible.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Idling runs posted work, such as fragment transactions, before the screen is read.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + cls.getSimpleName());
		printTexts(root);
		// The bitmap takes the laid-out decor view's size. Native graphics mode is what makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== target/start.png");
	}

	private static void printTexts(View view) {
		// A hidden view prunes its whole subtree from the output.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
