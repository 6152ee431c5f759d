/*
 * Checks the home tab's city search. The text in the edit field is sent when the search icon is
 * tapped, and the position, percentage and note views are filled from the reply. A blank entry is
 * refused locally with a toast and no request. A city the backend has no data for ends in an
 * alert, and the fields keep their "--" placeholder.
 */
package com.torsarex.coyotebio.fragment;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1: a city's infection situation. */
public class HomeFragmentTest extends AppTest {
	private MainActivity main;
	private TextView position, percent, note;

	/**
	 * Each test gets a new activity. Idling the main looper runs the work posted during setup
	 * before the views are looked up.
	 */
	@Before
	public void openHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		position = main.findViewById(R.id.tv_home_position);
		percent = main.findViewById(R.id.tv_home_percent);
		note = main.findViewById(R.id.tv_home_note);
	}

	private void search(String city) {
		((EditText) main.findViewById(R.id.et_home_edit)).setText(city);
		main.findViewById(R.id.iv_home_search).performClick();
	}

	@Test
	public void searchShowsTheCitysFigures() {
		search("北京市");
		// The reply arrives asynchronously, so a non-empty note is taken as the sign that all
		// three fields are filled.
		waitFor(() -> note.length() > 0);
		// 北京: 214 of 1860 positive (11.5%), last week 163 of 1720 (9.5%)
		assertEquals("检测地区：北京", position.getText().toString());
		assertEquals("感染比例：11.5%", percent.getText().toString());
		assertEquals("本周检测1860份样本，阳性214份，较上周上升。感染率较高，建议少去人多的场所，出现症状及时检测",
				note.getText().toString());
	}

	@Test
	public void emptyCityAsksForOneAndUnknownCityIsRefused() throws Exception {
		search("  ");
		assertEquals(main.getString(R.string.please_input_position), ShadowToast.getTextOfLatestToast());
		// Half a second of looper time gives a request the chance to open its loading dialog. A
		// null latest dialog afterwards shows that no request was started for the blank input.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull("no request (no loading dialog)", ShadowDialog.getLatestDialog());
		assertEquals("检测地区：--", position.getText().toString());

		search("拉萨");
		// The refusal comes back asynchronously, so the test waits until the latest dialog is an
		// AlertDialog before reading its message.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("暂无拉萨的感染数据", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("检测地区：--", position.getText().toString());
	}
}
