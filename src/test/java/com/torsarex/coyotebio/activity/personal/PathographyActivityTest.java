/*
 * A Robolectric test of the illness history screen reached from the Mine tab, picking a person and
 * a month from popups. record pins the backend's date through the backend.today system property
 * before adding a record, and resetCalendar clears it after each test. pick taps a selector and
 * clicks a row of the popup it opens. look taps the look button, waits for the loading dialog to
 * close and joins each row's five cells into a string.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Illness history from the Mine tab: a child's or the account's records of the month picked. */
public class PathographyActivityTest extends AppTest {

	/**
	 * Set once the screen is built, and used by pick and look.
	 */
	private PathographyActivity history;

	@After
	public void resetCalendar() {
		// Clears the date so later tests see the backend's real date again.
		System.clearProperty("backend.today");
	}

	private void record(String uid, String date, int days, String ache, String tiwen) throws Exception {
		System.setProperty("backend.today", date);
		addRecord(uid, days, 2, ache, tiwen);
	}

	/** Picks row index of the popup a selector opens. */
	private void pick(int selector, int index) {
		history.findViewById(selector).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_colddays);
		// No row view is passed, so only the position and id reach the list's click handling.
		list.performItemClick(null, index, index);
	}

	/** Asks for the picked child and month and answers the rows' cells. */
	private String look() {
		history.findViewById(R.id.pathography_look).performClick();
		// The rows are replaced when the loading dialog closes, so reading before then would see
		// the previous query's rows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView list = history.findViewById(R.id.listview);
		StringBuilder rows = new StringBuilder();
		// Starts at 1 to skip the header row. A month with no records gives "".
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5 })
				rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.txt5 ? ";" : ",");
		}
		return rows.toString();
	}

	@Test
	public void pickChildAndMonthShowsThatMonthsRecords() throws Exception {
		UserInfo u = signIn("13900000001", "abc123");
		String child = addChild(u, "小米", "1");
		// All records use the current year, which is the year picked at index 0 below.
		int year = LocalDate.now().getYear();
		record(u.getUid(), year + "-03-10", 1, "3", "37.0");
		record(child, year + "-03-31", 2, "0|1", "38.5");
		record(child, year + "-04-01", 3, "2", "38.0");
		// The expected rows show how pain codes read on screen: "3" no pain, "0|1" head and
		// throat, "2" whole body, "0" head.
		record(u.getUid(), year + "-05-01", 1, "0", "37.2");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt5).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.pathography).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PathographyActivity.class.getName(), open.getComponent().getClassName());
		history = Robolectric.buildActivity(PathographyActivity.class, open).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("用户0001", ((TextView) history.findViewById(R.id.pathography_username)).getText().toString());

		// Month index 2 shows "3月", so the month list starts at January at index 0.
		pick(R.id.pathography_month, 2);
		assertEquals("3月", ((TextView) history.findViewById(R.id.pathography_month)).getText().toString());
		assertEquals("03-10,第 1 天,2,无疼痛,37.0;", look());
		// Index 1 is the child added above, and index 0 is the account itself.
		pick(R.id.pathography_username, 1);
		assertEquals("小米", ((TextView) history.findViewById(R.id.pathography_username)).getText().toString());
		assertEquals("03-31,第 2 天,2,头痛喉痛,38.5;", look());
		pick(R.id.pathography_month, 3);
		assertEquals("04-01,第 3 天,2,全身,38.0;", look());
		pick(R.id.pathography_username, 0);
		// The account has no April record, so the list is empty.
		assertEquals("", look());
		pick(R.id.pathography_year, 0);
		assertEquals(year + "年", ((TextView) history.findViewById(R.id.pathography_year)).getText().toString());
		pick(R.id.pathography_month, 4);
		assertEquals("05-01,第 1 天,2,头痛,37.2;", look());
	}
}
