/*
 * Robolectric tests of the message center: a friend request shown in the friends tab, answered
 * through a dialog, the friend lists and system notice that follow, paging of requests, and row
 * reuse in MessageAdapter. Users are signed in and backend methods are called as them (signIn,
 * as); tab then builds the screen for whichever user is stored and waits for a given row count.
 * answer sets the fields a and b, which the test that called it reads afterwards.
 */
package com.torsarex.coyotebio.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarex.coyotebio.FriendsTestBase;
import com.google.gson.Gson;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.adapter.MessageAdapter;
import com.torsarex.coyotebio.bean.MessageBean;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.bean.UserInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCenterAcitvityTest extends FriendsTestBase {

	/**
	 * Set by answer and read by the calling test once the request has been handled.
	 */
	private UserInfo a, b;

	/** The stored user's message center, on the tab (rb_message_system or rb_message_friends), loaded. */
	private ListView tab(int tab, int list, int rows) {
		MessageCenterAcitvity screen = Robolectric.buildActivity(MessageCenterAcitvity.class).setup().get();
		// The tab is clicked only after the friends button reports enabled, and nothing is clicked
		// before then.
		waitFor(() -> screen.findViewById(R.id.rb_message_friends).isEnabled());
		screen.findViewById(tab).performClick();
		ListView view = screen.findViewById(list);
		// The wait is for an exact count, so a list holding more or fewer rows than expected never
		// satisfies it.
		waitFor(() -> view.getAdapter().getCount() == rows);
		return view;
	}

	/**
	 * Builds a fresh row from the adapter (convertView null), so the text comes from the adapter's
	 * data, not from a view on screen.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** a asks b; b answers in the requests tab: agree (BUTTON_POSITIVE) or refuse. */
	private String answer(int button) throws Exception {
		a = signIn("13800000001", "123456");
		b = signIn("13800000002", "123456");
		// b signed in last, and the tab opened next shows this request from a.
		as(a, "addfriend", "\"friendid\":\"" + b.getUid() + "\",\"say\":\"我是A\"");
		ListView list = tab(R.id.rb_message_friends, R.id.listview_message_friends, 1);
		assertEquals("用户0001请求添加您为好友", text(list, 0, R.id.message_request));
		// The click works on a freshly built row because the button's listener is attached when
		// getView builds the row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_operate).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(button).performClick();
		// The operate button disappears once the answer has been handled, so this wait orders the
		// state read after the update.
		waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.btn_operate).getVisibility() == View.GONE);
		return text(list, 0, R.id.message_state);
	}

	private String friends(UserInfo u) throws Exception {
		// The friend list is the JSON array under result.list, rendered as a string so tests can
		// search it or compare it with "[]".
		return as(u, "getfriendlist", "").getJSONObject("result").getJSONArray("list").toString();
	}

	@Test
	public void agreedRequestMakesFriendsAndNoticesTheAsker() throws Exception {
		assertEquals("已同意", answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(friends(a).contains("\"uid\":\"" + b.getUid() + "\""));
		assertTrue(friends(b).contains("\"uid\":\"" + a.getUid() + "\""));
		// Makes a the stored user so the screen built next is a's message center, where b's
		// agreement arrives as a system notice.
		SettingsHelper.setUserInfo(context, a);
		ListView system = tab(R.id.rb_message_system, R.id.listview_message_system, 1);
		assertEquals("用户0002同意了您的好友请求", text(system, 0, R.id.item_content));
	}

	@Test
	public void refusedRequestMakesNoFriends() throws Exception {
		assertEquals("已拒绝", answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("[]", friends(a));
		assertEquals("[]", friends(b));
	}

	@Test
	public void requestsComeTenAPage() throws Exception {
		b = signIn("13800000002", "123456");
		// i runs from 10 to 20, so 11 new users (13800000010 to 13800000020) each send b a
		// request, one more than a page of 10.
		for (int i = 10; i < 21; i++)
			as(signIn("138000000" + i, "123456"), "addfriend", "\"friendid\":\"" + b.getUid() + "\"");
		SettingsHelper.setUserInfo(context, b);
		ListView list = tab(R.id.rb_message_friends, R.id.listview_message_friends, 10);
		// Takes the scroll listener the screen installed on the list, so scrolling can be reported
		// without a real gesture.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First row 4 plus 6 visible rows reaches the 10 loaded rows, so the last row counts as on
		// screen.
		scroll.onScroll(list, 4, 6, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// The eleventh request, fetched with page 2, must land at the end of the list.
		assertTrue(names(list, R.id.message_name).endsWith("用户0011;用户0010;"));
	}

	@Test
	public void aRowIsReusedOnlyForAMessageOfItsLayout() {
		Gson gson = new Gson();
		MessageAdapter adapter = new MessageAdapter(context);
		// Rows of type 0, 1 and 0, so both layouts appear and one layout appears twice.
		adapter.setData(Arrays.asList(gson.fromJson("{\"type\":\"0\",\"content\":\"通知\"}", MessageBean.class),
				gson.fromJson("{\"type\":\"1\",\"state\":\"1\",\"name\":\"用户0001\",\"photo\":\"\"}", MessageBean.class),
				gson.fromJson("{\"type\":\"0\",\"content\":\"通知\"}", MessageBean.class)));
		// The loop passes for these types on (i, j) = (0,0), (0,2), (1,1), (2,0) and (2,2), five
		// reuses, and the test passes as long as none of them throws.
		ListView list = new ListView(context);
		// a list hands a row it scrolled away only to a position of the same view type
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (adapter.getItemViewType(i) == adapter.getItemViewType(j))
					adapter.getView(j, adapter.getView(i, null, list), list);
	}
}
