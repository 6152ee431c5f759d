/*
 * Exercises the diary tab. Inside MainActivity, OneDayMianFragment hosts a child fragment in
 * R.id.container, and the test checks which panel that child shows: the not-sick panel or the
 * record form. Tests sign in, seed records through the backend helpers, open the tab with diary(),
 * and tap views of the child fragment. They then check both the screen and the backend state,
 * using raw JSON calls to the record action. The controller held in main is the only activity the
 * helpers look at, so diary() destroys the old one before building another.
 */
package com.torsarex.coyotebio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.activity.SuggestActiviy;
import com.torsarex.coyotebio.activity.SwitchChildActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.view.DecideScrollView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diary tab (OneDayMianFragment with OneDayItemFragment) against the backend replacement. */
public class OneDayTest extends AppTest {

	/**
	 * The activity every helper lookup goes through. diary() replaces it, and the late-reply test
	 * sets it to null after destroying it so diary() won't tear it down twice.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void resetCalendar() {
		// Clearing the backend.today system property after every test keeps a date set in one test
		// from reaching the next.
		System.clearProperty("backend.today");
	}

	/** Opens the diary tab of a fresh MainActivity and, when logged in, waits for the form's sick info. */
	private MainActivity diary(boolean loggedIn) {
		// Tearing down the previous activity leaves only one MainActivity's fragments to search.
		// Tests rely on this when they reopen the tab to check what was loaded back from the
		// backend.
		if (main != null)
			main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// tab_bt2 opens the diary. Idling runs the fragment transactions the click posts.
		main.get().findViewById(R.id.tab_bt2).performClick();
		ShadowLooper.idleMainLooper();
		if (loggedIn)
			waitFor(() -> item() != null && (shown(R.id.root_layout) || shown(R.id.include_notsick)));
		return main.get();
	}

	private Fragment tab() {
		// Scans the activity's support fragments for the diary fragment, and returns null if it
		// isn't attached yet.
		for (Fragment f : main.get().getSupportFragmentManager().getFragments())
			if (f instanceof OneDayMianFragment)
				return f;
		return null;
	}

	private View tab(int id) {
		return tab().getView().findViewById(id);
	}

	private Fragment item() {
		// A child fragment without a view counts as absent, so callers can wait on item() becoming
		// non-null.
		Fragment f = tab().getChildFragmentManager().findFragmentById(R.id.container);
		return f == null || f.getView() == null ? null : f;
	}

	private View view(int id) {
		return item().getView().findViewById(id);
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
	}

	private JSONObject record(String method, String uid, String params) throws Exception {
		// The body is built by string concatenation. params must already be JSON object text such
		// as "{}", and no token is included, unlike history().
		return call("/record!request.action", "{\"method\":\"" + method + "\",\"userid\":\"" + uid + "\",\"params\":" + params + "}");
	}

	private JSONObject history(String uid, LocalDate d) throws Exception {
		// Asks for the illness records of one user for the month of d. The month is zero-padded to
		// two digits (March becomes "03"), and the token of the stored user is sent along.
		return call("/record!request.action", "{\"method\":\"illrecords\",\"token\":\"" + SettingsHelper.getUserInfo(context)
				.getToken() + "\",\"userid\":\"" + uid + "\",\"params\":{\"year\":\"" + d.getYear() + "\",\"month\":\""
				+ String.format("%02d", d.getMonthValue()) + "\"}}").getJSONObject("result");
	}

	private String sickDays(String uid) throws Exception {
		JSONObject r = record("getsickinfo", uid, "{}").getJSONObject("result");
		// Joins the two fields as "issick/days", so "0/0" reads as not sick with no day count.
		return r.getString("issick") + "/" + r.getString("days");
	}

	@Test
	public void recordTodayShowsTheSuggestionAndTheColdAfterARestart() throws Exception {
		signIn("13800000001", "abc123");
		diary(true);
		assertTrue(shown(R.id.include_notsick));
		click(R.id.btn_start_record);
		assertTrue(shown(R.id.root_layout));
		click(R.id.tv_cold_daynum);
		// The day picker is a popup window, so its list is taken from the latest popup Robolectric
		// tracked.
		ListView days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_colddays);
		assertEquals(10, days.getAdapter().getCount());
		// Position 2 is the third choice, which the form shows as "3" days.
		days.performItemClick(null, 2, 2);
		assertEquals("3", text(R.id.tv_cold_daynum));
		((SeekBar) view(R.id.seekbar_sneeze)).setProgress(12);
		((SeekBar) view(R.id.seekbar_heat)).setProgress(23);
		assertEquals("12个", text(R.id.tv_sneeze_num));
		assertEquals("38.3°", text(R.id.tv_heat_num));
		click(R.id.btn_sumbit);
		// Submitting with no pain box ticked is stopped locally with an alert.
		assertEquals("请先选择疼痛部位，然后在提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(R.id.checkBox1);
		click(R.id.checkBox2);
		click(R.id.btn_sumbit);
		waitFor(() -> shown(R.id.look_more));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String suggestion = text(R.id.tv_suggest);
		// The suggestion starts with a fever grade for the 38.3 temperature and mentions the
		// ticked pain area.
		assertTrue(suggestion, suggestion.startsWith("体温38.3℃，属于中度发热") && suggestion.contains("喉咙痛"));

		click(R.id.look_more);
		Intent look = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SuggestActiviy.class.getName(), look.getComponent().getClassName());
		SuggestActiviy whole = Robolectric.buildActivity(SuggestActiviy.class, look).setup().get();
		// The full suggestion screen adds one child view for each ";"-separated part of the short
		// suggestion.
		assertEquals(suggestion.split(";").length, ((LinearLayout) whole.findViewById(R.id.linout)).getChildCount());

		// A new activity reloads the form from the backend. It must still show day 3, and the day
		// count no longer has a click listener, so it can't be picked again.
		diary(true);
		assertTrue(shown(R.id.root_layout));
		assertEquals("3", text(R.id.tv_cold_daynum));
		assertEquals("感冒中期，通常症状明显，要注意休息呦", text(R.id.tv_suggest));
		assertFalse(view(R.id.tv_cold_daynum).hasOnClickListeners());
	}

	@Test
	public void noPainAloneIsRecordedAsBoxFour() throws Exception {
		UserInfo u = signIn("13800000008", "abc123");
		diary(true);
		click(R.id.btn_start_record);
		click(R.id.checkBox1);
		click(R.id.checkBox4);
		click(R.id.btn_sumbit);
		waitFor(() -> shown(R.id.look_more));
		// With box 4 ticked, the stored ache is "3". In the child test box 3 gives "2", so the
		// stored value is one less than the box number.
		assertEquals("3", history(u.getUid(), LocalDate.now()).getJSONArray("list").getJSONObject(0).getString("ache"));
	}

	@Test
	public void recoveredAndStopRecordingEndTheCold() throws Exception {
		UserInfo u = signIn("13800000002", "abc123");
		// Seeds a record so the user is already sick on day 2 when the tab opens.
		addRecord(u.getUid(), 2, 5, "1", "37.8");
		diary(true);
		assertEquals("2", text(R.id.tv_cold_daynum));
		((SeekBar) view(R.id.seekbar_heat)).setProgress(30);
		// Recovering shows the not-sick panel together with the success panel. It also resets the
		// form to day 1 and the heat bar to progress 10, even though the bar was moved to 30 just
		// before.
		click(R.id.btn_recover);
		waitFor(() -> shown(R.id.include_notsick));
		assertTrue(shown(R.id.include_sick_right));
		assertFalse(shown(R.id.root_layout));
		assertEquals("1", text(R.id.tv_cold_daynum));
		assertEquals(10, ((SeekBar) view(R.id.seekbar_heat)).getProgress());
		// The success panel hides itself after a delay, and 2.5 seconds of looper time is enough
		// to pass it.
		ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(shown(R.id.include_sick_right));
		// The backend no longer counts the user as sick, while today's history entry keeps the 2
		// days of the ended cold.
		assertEquals("0/0", sickDays(u.getUid()));
		assertEquals("2", history(u.getUid(), LocalDate.now()).getJSONArray("list").getJSONObject(0).getString("days"));

		addRecord(u.getUid(), 1, 0, "0", "37.0");
		// Stopping asks for confirmation in its own panel. Cancelling returns to the form, and
		// only the confirm button ends recording and brings back the not-sick panel.
		click(R.id.btn_start_record);
		click(R.id.btn_stop_record);
		assertTrue(shown(R.id.include_stop_record));
		assertFalse(shown(R.id.root_layout));
		click(R.id.btn_cancel_stop);
		assertTrue(shown(R.id.root_layout));
		click(R.id.btn_stop_record);
		click(R.id.btn_confirm_stop);
		waitFor(() -> shown(R.id.include_notsick));
		assertFalse(shown(R.id.include_stop_record) || shown(R.id.include_sick_right));
		assertEquals("0/0", sickDays(u.getUid()));
		// Both seeded records stay in history after stopping, so stopping ends the cold without
		// deleting anything.
		assertEquals(2, history(u.getUid(), LocalDate.now()).getJSONArray("list").length());
	}

	@Test
	public void shareHandsTitleTextAndLinkToTheShareSheet() throws Exception {
		UserInfo u = signIn("13800000003", "abc123");
		addRecord(u.getUid(), 1, 0, "0", "37.0");
		diary(true);
		click(R.id.btn_share);
		// Share goes through a chooser intent that wraps an ACTION_SEND intent carrying the
		// subject and text.
		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("拭拭吧", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("暂无分享的内容\nhttp://a1.att.hudong.com/70/16/19300001337636131415163637871_950.jpg",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rankingPagesOnScrollingToTheBottomUntilPageCount() throws Exception {
		signIn("13800000004", "abc123");
		diary(true);
		click(R.id.btn_start_record);
		ListView list = (ListView) tab(R.id.listview);
		DecideScrollView scroll = (DecideScrollView) tab(R.id.scrollview);
		click(R.id.ranking_layout);
		// The first ranking page holds 10 items.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("复方氨酚烷胺片", ((TextView) row.findViewById(R.id.tv_patulin_name)).getText().toString());
		assertEquals("￥12.50", ((TextView) row.findViewById(R.id.tv_patulin_price)).getText().toString());
		// Each scroll to the bottom shows the loading dialog and appends one page. The list grows
		// to 20 and then 25, so the last page holds 5.
		for (int rows : new int[] { 20, 25 }) {
			scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> list.getAdapter().getCount() == rows);
		}
		scroll.scrollTo(0, 0);
		// Scrolling away and back to the bottom once all pages are in starts no request, so the
		// dialog stays closed.
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(R.id.ranking_layout);
		assertEquals(View.GONE, list.getVisibility());

		OneDayMianFragment t = (OneDayMianFragment) tab();
		// Feeds the parser an empty first page whose page_count is 0 directly, with no network
		// involved.
		t.analysis("{\"page_count\":0,\"current_page\":1,\"list\":[]}", 0);
		assertFalse("an empty first page asks for nothing more", t.getLoadingDialog().isShowing());
	}

	@Test
	public void aReplyAfterTheScreenIsGoneShowsNothing() throws Exception {
		signIn("13800000006", "abc123");
		diary(true);
		click(R.id.btn_start_record);
		// Appends "/gone" to the server address before the ranking request, then destroys the
		// activity while the request is under way. The sleep and idle let whatever comes back be
		// handled after destruction, and the test passes when that handling throws nothing.
		System.setProperty("coyotebio.server", System.getProperty("coyotebio.server") + "/gone");
		click(R.id.ranking_layout);
		main.pause().stop().destroy();
		main = null;
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void switchChildMakesTheFormTheChildsThroughRequest12() throws Exception {
		UserInfo u = signIn("13800000005", "abc123");
		// addChild returns the new child's user id, which later identifies the child's form and
		// records.
		String child = addChild(u, "小米", "1");
		addRecord(child, 4, 0, "0", "37.0");
		MainActivity a = diary(true);
		assertTrue(shown(R.id.include_notsick));
		tab(R.id.title_left).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The title's left button opens SwitchChildActivity for a result under request code 12.
		assertEquals(12, started.requestCode);
		assertEquals(SwitchChildActivity.class.getName(), started.intent.getComponent().getClassName());
		SwitchChildActivity pick = Robolectric.buildActivity(SwitchChildActivity.class, started.intent).setup().get();
		ListView children = pick.findViewById(R.id.listview);
		waitFor(() -> children.getChildCount() == 2);
		// Before a pick, only the first row shows its status flag.
		assertTrue(children.getChildAt(0).findViewById(R.id.flag_status).isShown());
		assertFalse(children.getChildAt(1).findViewById(R.id.flag_status).isShown());
		children.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		// Hands the picker's result back to MainActivity. MainActivity must then rebuild the child
		// fragment with the child's uid in its arguments.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		waitFor(() -> item() != null && child.equals(item().getArguments().getString("uid")) && shown(R.id.root_layout));
		assertEquals("4", text(R.id.tv_cold_daynum));
		click(R.id.checkBox3);
		click(R.id.btn_sumbit);
		waitFor(() -> shown(R.id.look_more));
		assertEquals("2", history(child, LocalDate.now()).getJSONArray("list").getJSONObject(0).getString("ache"));

		// back to the app while another tab shows: the diary keeps the child's form
		a.findViewById(R.id.tab_bt1).performClick();
		// Pausing and resuming runs the activity's resume path, which must not reset the form to
		// the signed-in user.
		main.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(child, item().getArguments().getString("uid"));
	}

	@Test
	public void loggedOutTheTabAsksToLogIn() {
		// Logged out, the child form never loads, so diary(false) doesn't wait and the tab's own
		// views are checked instead.
		MainActivity a = diary(false);
		assertEquals(View.VISIBLE, tab(R.id.include_notsick).getVisibility());
		assertEquals(View.VISIBLE, tab(R.id.oneday_nologin).getVisibility());
		tab(R.id.oneday_nologin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tab(R.id.btn_start_record).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，是否去登录？", shadowOf(ask).getMessage());
		// Confirming the login prompt must start LoginActivity, just as tapping the logged-out
		// panel did.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
