/*
 * Robolectric tests of the orders screen, the detection records list and the result screen, backed
 * by kits bound to orders through the backend. bind posts one order per call and returns its
 * result, including orderNumber. orders fetches the same page the screen asks for, so expected
 * values come straight from the backend. open checks that a tap started DetectingResultActivity,
 * builds it and waits until its loading dialog closes. drag sends a real touch sequence through
 * the window so the list's own gesture handling runs.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** My orders, test records and results. */
public class OneKeyOrdersTest extends AppTest {

	@Test
	public void ordersInTwoTabsAndFinishedOnesPage() throws Exception {
		UserInfo me = signIn("13800000011", "abc123");
		// Orders bound: 1 here, 9 in the loop below, 12 for HC1005 to HC1016, and 1 pairing two
		// kits, 23 in all. The tabs split them as 2 unfinished and 21 finished.
		bind(me, "HC1003");
		for (String kit : "HC1001 HC1002 HC2001 HC2002 HC2004 HC3001 HC3003 HC4001 HC4003".split(" "))
			bind(me, kit);
		for (int i = 1005; i <= 1016; i++)
			bind(me, "HC" + i);
		bind(me, "HC2003", "HC1004");
		OrderActivity orders = buildActivity(OrderActivity.class).setup().get();
		ListView ing = orders.findViewById(R.id.listview_ordering);
		// The unfinished list has no header row, so its count is the number of unfinished orders.
		waitFor(() -> ing.getAdapter().getCount() == 2);
		View row = ing.getAdapter().getView(0, null, ing);
		// The first unfinished row must match the first order of page 1 of type 1 from the
		// backend.
		assertEquals(orders(me, 1, 1).getJSONObject(0).getString("orderNumber"), text(row, R.id.tv_ordernum));
		assertTrue(((CheckBox) row.findViewById(R.id.cb_order_status2)).isChecked());
		assertFalse(((CheckBox) row.findViewById(R.id.cb_order_status3)).isChecked());

		orders.findViewById(R.id.rb_orderfinish).performClick();
		ListView done = orders.findViewById(R.id.listview_ordered);
		// One header row plus a full page of 20 finished orders.
		waitFor(() -> done.getAdapter().getCount() == 1 + 20);
		// Position 20 is the last loaded row; idling the looper lets layout run, so the last
		// visible position can be checked.
		done.setSelection(20);
		ShadowLooper.idleMainLooper();
		assertEquals(20, done.getLastVisiblePosition());
		// A drag is needed here because the next page is requested from the list's scroll
		// handling, not from setSelection.
		drag(done);
		waitFor(() -> done.getAdapter().getCount() == 1 + 21);
		// Row 21 is the first order of page 2 (20 per page), which is the 21st finished order.
		assertEquals(orders(me, 0, 2).getJSONObject(0).getString("orderNumber"), text(done.getAdapter().getView(21, null, done), R.id.txt1));
	}

	@Test
	public void recordsAndResultsByKitByOrderAndLatest() throws Exception {
		UserInfo me = signIn("13800000012", "abc123");
		// done holds a stool and a saliva kit and latest a nose and stool kit. The assertions
		// below expect done to be finished and latest to still be in progress.
		String done = bind(me, "HC3003", "HC4001").getString("orderNumber");
		String latest = bind(me, "HC1002", "HC2003").getString("orderNumber");

		DetectingRecordActivity records = buildActivity(DetectingRecordActivity.class).setup().get();
		ListView rows = records.findViewById(R.id.listview);
		// One header row plus one row for each of the 4 kits bound.
		waitFor(() -> rows.getAdapter().getCount() == 1 + 4);
		View row = rows.getAdapter().getView(3, null, rows);
		assertEquals("粪便", text(row, R.id.txt1));
		row.findViewById(R.id.txt3).performClick();
		assertResult(open(shadowOf(records).getNextStartedActivity()), done, "HC3003", "粪便", "诺如病毒阳性");

		OrderActivity orders = buildActivity(OrderActivity.class).setup().get();
		// Only latest is unfinished, so the unfinished list holds a single row.
		waitFor(() -> ((ListView) orders.findViewById(R.id.listview_ordering)).getAdapter().getCount() == 1);
		orders.findViewById(R.id.rb_orderfinish).performClick();
		ListView finished = orders.findViewById(R.id.listview_ordered);
		waitFor(() -> finished.getAdapter().getCount() == 1 + 1);
		finished.getAdapter().getView(1, null, finished).findViewById(R.id.txt3).performClick();
		DetectingResultActivity order = open(shadowOf(orders).getNextStartedActivity());
		assertResult(order, done, "HC4001", "唾液", "阴性");
		order.findViewById(R.id.tv_sampleid).performClick();
		PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView kits = (ListView) pick.getContentView();
		// The sample id popup lists the 2 kits of the order on screen, and picking index 0
		// switches the screen to HC3003.
		assertEquals(2, kits.getAdapter().getCount());
		kits.performItemClick(kits.getAdapter().getView(0, null, kits), 0, 0);
		assertResult(order, done, "HC3003", "粪便", "诺如病毒阳性");

		MainActivity main = buildActivity(MainActivity.class).setup().get();
		// The Mine tab's views exist only after the tab is clicked and the looper has run.
		main.findViewById(R.id.tab_bt5).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.btn_resdete).performClick();
		Intent result = shadowOf(main).getNextStartedActivity();
		// a tap on the sample id before the result is in has nothing to list (and must not crash)
		buildActivity(DetectingResultActivity.class, result).setup().get().findViewById(R.id.tv_sampleid).performClick();
		// The screen opened from the Mine tab shows latest, whose HC2003 result is still in
		// progress.
		assertResult(open(result), latest, "HC2003", "鼻拭子", "检测中");
	}

	private DetectingResultActivity open(Intent intent) {
		// Fails fast if the tap started some other activity, before building it.
		assertEquals(DetectingResultActivity.class.getName(), intent.getComponent().getClassName());
		DetectingResultActivity a = buildActivity(DetectingResultActivity.class, intent).setup().get();
		// The result fields are filled only after the loading dialog closes, so reading them
		// earlier would see empty text.
		waitFor(() -> !a.getLoadingDialog().isShowing());
		return a;
	}

	private static void assertResult(DetectingResultActivity a, String order, String kit, String type, String result) {
		// Reads from the decor view, so the ids are looked up in the whole window.
		View v = a.getWindow().getDecorView();
		assertEquals(order, text(v, R.id.tv_orderid));
		assertEquals(kit, text(v, R.id.tv_sampleid));
		assertEquals(type, text(v, R.id.tv_sampletype));
		assertEquals(result, text(v, R.id.tv_result));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A page of the user's orders as OrderActivity asks for them (mywcorder type 1 unfinished, 0 finished). */
	private JSONArray orders(UserInfo me, int type, int page) throws Exception {
		// Built with the same method, type, page and page size of 20 as the screen, so page n here
		// matches page n there.
		return call("/order!request.action", "{\"method\":\"mywcorder\",\"token\":\"" + me.getToken() + "\",\"params\":{\"type\":"
				+ type + ",\"current_page\":\"" + page + "\",\"count_per_page\":\"20\"}}").getJSONObject("result").getJSONArray("list");
	}

	/** A finger drags the list up by 100 pixels, through the window as the screen delivers it. */
	private static void drag(View v) {
		// Uses window coordinates because the events are dispatched to the root view, which routes
		// them by position to the list.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The touch starts at the centre of the view and moves 100 pixels up over 100 ms of event
		// time.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = v.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 100, 0));
	}

	/** Binds the kits as one order (bangdinghc as FirstClickAddSpecial sends it); a code's type is its third character. */
	private JSONObject bind(UserInfo me, String... kits) throws Exception {
		JSONArray list = new JSONArray();
		for (String kit : kits)
			list.put(new JSONObject().put("type", kit.substring(2, 3)).put("hcid", kit));
		// Returns the backend's result object, whose orderNumber the tests use to name the order.
		return call("/order!request.action", new JSONObject().put("method", "bangdinghc").put("userid", me.getUid())
				.put("params", new JSONObject().put("list", list)).toString()).getJSONObject("result");
	}
}
