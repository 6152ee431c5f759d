/*
 * Drives the friends tab of MainActivity under Robolectric against the test backend used by
 * FriendsTestBase. The tab is first seen logged out. Then three users sign in and are linked as
 * friends, and the list that loads afterwards holds the other two. Each fallSick call changes the
 * backend after the list is already on screen. That lets the test see how a stale row reacts to a
 * tap, and how a refresh brings in the new state.
 */
package com.torsarex.coyotebio.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torsarex.coyotebio.FriendsTestBase;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.bean.Friends;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsFragmentTest extends FriendsTestBase {

	/**
	 * Builds a fresh MainActivity and taps the fourth tab button. It then waits for the friend
	 * list or the logged-out panel, because the tab decides between them only after an
	 * asynchronous load.
	 */
	private MainActivity friendsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt4).performClick();
		waitFor(() -> shown(main, R.id.haveData) || shown(main, R.id.friend_noLogin));
		return main;
	}

	/**
	 * Passes no convertView, so the adapter builds a new row from its current item rather than
	 * returning the row drawn on screen.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The status box of row i as the list shows it (rows are recycled on refresh). */
	private static CheckBox box(ListView list, int i) {
		return list.getChildAt(i).findViewById(R.id.flag_status);
	}

	@Test
	public void friendsAreListedAndComfortedOrCaredFor() throws Exception {
		MainActivity out = friendsTab();
		assertTrue(shown(out, R.id.friend_noLogin));
		out.findViewById(R.id.noLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// a signs in last, and the list loaded later holds b and c in that order. b was befriended
		// by a, and c befriended a, so both directions end up in a's list.
		UserInfo b = signIn("13800000002", "123456"), c = signIn("13800000003", "123456");
		UserInfo a = signIn("13800000001", "123456");
		befriend(a, b);
		befriend(c, a);
		MainActivity main = friendsTab();
		ListView list = main.findViewById(R.id.listview);
		// The adapter fills asynchronously, so the test waits for both rows before reading names.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("用户0002;用户0003;", names(list, R.id.care_name));
		// No friend is sick when the list first loads, so the sick flag of b's row starts hidden.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.flag_issick).getVisibility());

		// b falls ill after the list was loaded: the comfort offered is refused and the box unchecked
		fallSick(b);
		box(list, 0).performClick();
		waitFor(() -> !box(list, 0).isChecked());
		assertEquals("好友正在生病，请刷新列表", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		box(list, 1).performClick();
		waitFor(() -> "您安慰了用户0003一下".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(box(list, 1).isChecked());

		// c falls ill too: after a refresh c's row is unchecked and a tap sends care
		fallSick(c);
		// SwipeRefreshLayout keeps its listener in a private field. Reading it by reflection lets
		// the test start a refresh without simulating a pull gesture.
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipe_layout), "mListener");
		pull.onRefresh();
		// The rows are recycled, so the on-screen child is checked. Its sick flag turning visible
		// marks the refreshed data as drawn.
		waitFor(() -> list.getChildAt(1).findViewById(R.id.flag_issick).getVisibility() == View.VISIBLE);
		assertFalse(box(list, 1).isChecked());
		box(list, 1).performClick();
		waitFor(() -> "您的关心已被小狼送达 (^.^)".equals(ShadowToast.getTextOfLatestToast()));

		pull.onRefresh();
		// A second refresh must report iscare "1" for c, which shows the care sent before was
		// stored by the backend.
		waitFor(() -> "1".equals(((Friends) list.getAdapter().getItem(1)).getIscare()));
	}
}
