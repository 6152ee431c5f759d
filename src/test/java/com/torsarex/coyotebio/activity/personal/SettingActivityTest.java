/*
 * Robolectric tests of the settings screens: the path from the Mine tab through settings to about
 * us, company introduction and contact, a tap that dials, and logging out. open taps a view, lets
 * posted work run and checks the class of the activity that was started, returning its intent so
 * the next screen can be built from it. mineTab starts MainActivity and switches to tab 5.
 */
package com.torsarex.coyotebio.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

	/** Taps the view and answers the activity that opens. */
	private static Intent open(Activity from, int id, Class<?> expected) {
		from.findViewById(id).performClick();
		// Runs work the tap posted to the main looper, so the started activity is recorded before
		// it is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the tap started any activity other than the one expected.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt5).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	@Test
	public void aboutUsAndContactFromTheMineTab() throws Exception {
		signIn("13912345678", "abc123");
		Intent settings = open(mineTab(), R.id.btn_setting, SettingActivity.class);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		Intent about = open(setting, R.id.btn_about_us, AboutUsActivity.class);
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		Robolectric.buildActivity(CompanyIntroductionActivity.class,
				open(aboutUs, R.id.btn_company_introduction, CompanyIntroductionActivity.class)).setup();
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
				open(aboutUs, R.id.btn_contact_us, ContactUsActivity.class)).setup().get();
		contact.findViewById(R.id.tv_tel).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The number is dialled directly with ACTION_CALL on a tel: URI.
		assertEquals("tel:010-00000000", dial.getDataString());
	}

	@Test
	public void logOutClearsTheUserAndReturnsLoggedOut() throws Exception {
		signIn("13912345678", "abc123");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The stored user is cleared, so getUserInfo returns null.
		assertNull(SettingsHelper.getUserInfo(context));
		assertTrue(setting.isFinishing());
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is restarted with FLAG_ACTIVITY_CLEAR_TASK, so the back stack is cleared.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// With no stored user, the Mine tab shows its not-logged-in view.
		assertEquals(View.VISIBLE, mineTab().findViewById(R.id.person_nologin).getVisibility());
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A settings screen opened with no stored user hides the logout button.
		assertEquals(View.GONE, setting.findViewById(R.id.btn_logout).getVisibility());
	}
}
