/*
 * Checks the main screen's five tabs and its quit path. Clicking each tab must leave only that
 * tab's fragment visible among all fragments added so far. A back press must show a dialog whose
 * positive button finishes the activity.
 */
package com.torsarex.coyotebio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.fragment.Bigscience;
import com.torsarex.coyotebio.fragment.FriendsFragment;
import com.torsarex.coyotebio.fragment.HomeFragment;
import com.torsarex.coyotebio.fragment.OneDayMianFragment;
import com.torsarex.coyotebio.fragment.PersonalCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsShowTheirFragmentsAndBackQuits() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = activity.findViewById(R.id.tab_layout);
		assertEquals(5, tabs.getChildCount());
		int[] ids = {R.id.tab_bt1, R.id.tab_bt2, R.id.tab_bt3, R.id.tab_bt4, R.id.tab_bt5};
		Class<?>[] shown = {HomeFragment.class, OneDayMianFragment.class, Bigscience.class,
				FriendsFragment.class, PersonalCenterFragment.class};
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			// Fragment transactions commit on the main looper, so it is idled before visibility is
			// checked.
			ShadowLooper.idleMainLooper();
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// Each round checks every fragment: the matching one must be visible and the rest
				// hidden. The class name is the failure message.
				assertEquals(f.getClass().getSimpleName(), shown[i].isInstance(f), f.isVisible());
			}
		}

		activity.onBackPressed();
		// The cast fails if the latest dialog is not an AlertDialog.
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
