/*
 * Checks the personal center tab's counters and badges against backend state built before the
 * activity starts. a and b are friends, c sends a a friend request that is never answered, a falls
 * sick, and b comforts a. The badges must survive a return to the main screen and go away as the
 * matching screens are opened, while the counts stay. back() stands in for returning from another
 * screen, so each badge check runs after the main activity resumes.
 */
package com.torsarex.coyotebio.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarex.coyotebio.FriendsTestBase;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.activity.personal.CareAboutMeActivity;
import com.torsarex.coyotebio.activity.personal.MessageCenterAcitvity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterFragmentTest extends FriendsTestBase {

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Back to the main screen from another one. */
	private static void back(ActivityController<MainActivity> main) {
		// Runs pause, stop, restart and resume in that order, the lifecycle of coming back from
		// another activity, so the fragments' resume-time refresh runs.
		main.pause().stop().restart().resume();
	}

	@Test
	public void countsAndBadgesFollowTheJobs() throws Exception {
		UserInfo b = signIn("13800000002", "123456"), c = signIn("13800000003", "123456");
		UserInfo a = signIn("13800000001", "123456");
		befriend(a, b);
		// as() sends a request on c's behalf. The friend request goes unanswered, which gives a
		// one unread friend request.
		as(c, "addfriend", "\"friendid\":\"" + a.getUid() + "\"");
		fallSick(a);
		// b's praiseOrComfort with type "1" is what later shows as one care.
		as(b, "praiseOrComfort", "\"friendid\":\"" + a.getUid() + "\",\"type\":\"1\"");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The badge appears only after the asynchronous load, so the test waits for it.
		waitFor(() -> shown(main, R.id.tips_dot));
		assertEquals("1", text(main, R.id.tips_dot));
		back(controller);
		assertTrue(shown(main, R.id.tips_dot));

		main.findViewById(R.id.tab_bt5).performClick();
		waitFor(() -> shown(main, R.id.view_tips));
		// No diary records have been written, fallSick accounts for the one illness, and b's
		// comfort accounts for the one care.
		assertEquals("0次", text(main, R.id.record_num));
		assertEquals("1次", text(main, R.id.pathography_num));
		assertEquals("1次", text(main, R.id.care_num));
		assertEquals("1", text(main, R.id.tips_num));

		// the message center read on both tabs: no more message badge, the care badges stay
		main.findViewById(R.id.btn_message).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The unread friend-request count travels to the message center as an intent extra.
		assertEquals(1, open.getIntExtra("unreadfriendrequest", 0));
		MessageCenterAcitvity messages = Robolectric.buildActivity(MessageCenterAcitvity.class, open).setup().get();
		// The test waits until the friends radio button is enabled before tapping it.
		waitFor(() -> messages.findViewById(R.id.rb_message_friends).isEnabled());
		messages.findViewById(R.id.rb_message_friends).performClick();
		ListView requests = messages.findViewById(R.id.listview_message_friends);
		waitFor(() -> requests.getAdapter().getCount() == 1);
		back(controller);
		// Reading the friend requests clears only the message badge. The care badges stay because
		// the care hasn't been seen yet.
		waitFor(() -> !shown(main, R.id.view_tips));
		assertTrue(shown(main, R.id.tips_num) && shown(main, R.id.tips_dot));

		// care about me opened: the care badges go, the count stays
		main.findViewById(R.id.care_about_me).performClick();
		CareAboutMeActivity cares = Robolectric.buildActivity(CareAboutMeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView cared = cares.findViewById(R.id.listview_care);
		waitFor(() -> cared.getAdapter().getCount() == 1);
		back(controller);
		// Only opening "care about me" removes both care badges. The care count itself is
		// unchanged.
		waitFor(() -> !shown(main, R.id.tips_num) && !shown(main, R.id.tips_dot));
		assertEquals("1次", text(main, R.id.care_num));
		assertFalse(shown(main, R.id.view_tips));
	}
}
