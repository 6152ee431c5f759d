/*
 * Checks CareAboutMeActivity's two lists and its unread counter. User b gets a "praiseOrComfort"
 * with type "0" from c, then fallSick(b), then type "1" from a, and myinfo then reports 2 unread.
 * Opening the screen fills the care list with a's row and must bring the unread count to 0.
 * Tapping rb_praise fills the comfort list with c's row.
 */
package com.torsarex.coyotebio.activity.personal;

import android.widget.ListView;

import com.torsarex.coyotebio.FriendsTestBase;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class CareAboutMeActivityTest extends FriendsTestBase {

	private int unreadCared(UserInfo u) throws Exception {
		// Reads unreadcaredcount from the myinfo result of user u.
		return as(u, "myinfo", "").getJSONObject("result").getInt("unreadcaredcount");
	}

	@Test
	public void caresAndComfortsInTwoTabsAndOpeningClearsTheUnreadCount() throws Exception {
		UserInfo a = signIn("13800000001", "123456"), c = signIn("13800000003", "123456");
		UserInfo b = signIn("13800000002", "123456");
		befriend(a, b);
		befriend(c, b);
		as(c, "praiseOrComfort", "\"friendid\":\"" + b.getUid() + "\",\"type\":\"0\"");
		fallSick(b);
		as(a, "praiseOrComfort", "\"friendid\":\"" + b.getUid() + "\",\"type\":\"1\"");
		assertEquals(2, unreadCared(b));

		CareAboutMeActivity screen = Robolectric.buildActivity(CareAboutMeActivity.class).setup().get();
		ListView cared = screen.findViewById(R.id.listview_care), comforted = screen.findViewById(R.id.listview_praise);
		waitFor(() -> cared.getAdapter().getCount() == 1);
		assertEquals("用户0001;", names(cared, R.id.care_name));
		// The row time is compared with today's date as LocalDate prints it, in year-month-day
		// form.
		assertEquals(LocalDate.now() + ";", names(cared, R.id.care_time));
		assertEquals(0, unreadCared(b));
		// The locally stored care count must also read "0" after the screen has been opened.
		assertEquals("0", SettingsHelper.getCareNum(context, "0"));

		screen.findViewById(R.id.rb_praise).performClick();
		waitFor(() -> comforted.getAdapter().getCount() == 1);
		// The second tab must list only c, who sent type "0".
		assertEquals("用户0003;", names(comforted, R.id.care_name));
	}
}
