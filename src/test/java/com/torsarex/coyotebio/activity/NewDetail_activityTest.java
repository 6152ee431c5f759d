/*
 * Checks that the article screen opens from a science list row and from a banner page, loads the
 * article url in its WebView, and shares through a chooser. Expected values come from the
 * backend's science reply, fetched directly so the screen and the test read the same data. Screen
 * from BigscienceTest supplies the main activity, the list and the banner page.
 */
package com.torsarex.coyotebio.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.fragment.BigscienceTest.Screen;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article page, opened from a science list row or a banner page, and its share button. */
public class NewDetail_activityTest extends AppTest {

	@Test
	public void aRowOrBannerPageOpensTheArticleWhoseTitleRightShares() throws Exception {
		// Page 1 of the science request: list holds the rows and majorlist the banner entries.
		JSONObject result = call("/record!request.action", NetworkPackageUtils.getbigscience(1)).getJSONObject("result");
		JSONObject second = result.getJSONArray("list").getJSONObject(1), top = result.getJSONArray("majorlist").getJSONObject(0);
		String url = second.getString("url"), title = second.getString("title");
		Screen s = new Screen();

		// The banner takes list row 0, so row 2 shows list entry 1, the second element read above.
		s.list.performItemClick(s.list.getChildAt(2), 2, s.list.getItemIdAtPosition(2)); // row 2 (the banner is row 0)
		Intent open = shadowOf(s.main).getNextStartedActivity();
		assertEquals(NewDetail_activity.class.getName(), open.getComponent().getClassName());
		assertEquals(title, open.getStringExtra("title"));
		NewDetail_activity page = Robolectric.buildActivity(NewDetail_activity.class, open).setup().get();
		// The WebView shadow records the url without fetching it, so the page's HTML is checked
		// separately below.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wb_newdetail)).getLastLoadedUrl());
		try (InputStream in = new URL(url).openStream(); Scanner html = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			assertTrue(html.next().contains("<h1>" + title + "</h1>"));
		}

		page.findViewById(R.id.title_right).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the url and the image url joined by a single newline.
		assertEquals(url + "\n" + second.getString("image"), send.getStringExtra(Intent.EXTRA_TEXT));

		// Clicking the banner page must start the article with the first majorlist entry's url as
		// weburl and its title.
		s.page().performClick();
		open = shadowOf(s.main).getNextStartedActivity();
		assertEquals(NewDetail_activity.class.getName(), open.getComponent().getClassName());
		assertEquals(top.getString("url"), open.getStringExtra("weburl"));
		assertEquals(top.getString("title"), open.getStringExtra("title"));
	}
}
