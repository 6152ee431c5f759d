/*
 * Tests the add-friend screen against the backend: searching a phone number, sending a request
 * with a message, and the refusals for oneself and for an existing friend. The click helper clears
 * the shown name and any dialog, presses a button and waits for whichever outcome appears.
 * requestsTo reads a user's pending requests straight from the backend to confirm what was sent.
 */
package com.torsarex.coyotebio.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.FriendsTestBase;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.UserInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddFriendActivityTest extends FriendsTestBase {

	/**
	 * The screen under test; each test sets it before using click.
	 */
	private AddFriendActivity screen;

	/** Clicks search (with the phone) or ok and answers the name found, the toast, or the dialog's message. */
	private String click(int button, String phone) {
		// Clearing the dialog state and the name first keeps a stale result from satisfying the
		// wait.
		ShadowAlertDialog.reset();
		TextView found = screen.findViewById(R.id.search_result);
		found.setText("");
		((EditText) screen.findViewById(R.id.et_friendphone)).setText(phone);
		screen.findViewById(button).performClick();
		waitFor(() -> found.length() > 0 || screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		// The answer is chosen in this order: a dialog's message, else the last toast if the
		// screen is closing, else the name found.
		return ShadowAlertDialog.getLatestAlertDialog() != null ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				: screen.isFinishing() ? ShadowToast.getTextOfLatestToast() : found.getText().toString();
	}

	private JSONArray requestsTo(UserInfo u) throws Exception {
		// The tests read only the first entry's sender and content, and the count.
		return as(u, "getsysmessage", "\"type\":1,\"current_page\":\"1\",\"count_per_page\":\"10\"")
				.getJSONObject("result").getJSONArray("list");
	}

	@Test
	public void searchAPhoneAndSendARequest() throws Exception {
		// signIn stores each user as the app's user, so a, signed in last, is the one searching.
		UserInfo b = signIn("13800000002", "123456");
		UserInfo a = signIn("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt4).performClick();
		// The friends tab's fragment is attached on a later loop, so the test waits until its
		// button is shown.
		waitFor(() -> shown(main, R.id.addfriend_phone));
		main.findViewById(R.id.addfriend_phone).performClick();
		// The screen is built from the intent the main activity started, which also shows the
		// button leads here.
		screen = Robolectric.buildActivity(AddFriendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		assertEquals("该手机号未注册", click(R.id.btn_search, "13900000000"));
		assertEquals(View.GONE, screen.findViewById(R.id.save_request).getVisibility());
		assertEquals("用户0002", click(R.id.btn_search, "13800000002"));
		((EditText) screen.findViewById(R.id.et_content)).setText("你好，我是A");
		// ok is pressed with the phone field emptied; the request still goes to the user found by
		// the last search.
		assertEquals("好友请求已发送", click(R.id.ok, ""));
		assertEquals(a.getUid(), requestsTo(b).getJSONObject(0).getString("userid"));
		assertEquals("你好，我是A", requestsTo(b).getJSONObject(0).getString("content"));
	}

	@Test
	public void noRequestToOneselfOrToAFriend() throws Exception {
		UserInfo b = signIn("13800000002", "123456");
		UserInfo a = signIn("13800000001", "123456");
		// b asks and a agrees, so a holds one request and b none; the refused attempts below add
		// nothing to either.
		befriend(b, a);
		screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		assertEquals("用户0001", click(R.id.btn_search, "13800000001"));
		assertEquals("不能添加自己为好友", click(R.id.ok, ""));
		assertEquals("用户0002", click(R.id.btn_search, "13800000002"));
		assertEquals("你们已经是好友了", click(R.id.ok, ""));
		assertEquals(1, requestsTo(a).length());
		assertEquals(0, requestsTo(b).length());
	}
}
