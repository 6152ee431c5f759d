package com.torsarex.coyotebio.view;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.fragment.BigscienceTest.Screen;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The science tab's banner: its pages have a copy of the last in front and of the first behind. */
public class HomePagerTest extends AppTest {

	private void assertShows(Screen s, JSONObject article, int dot) throws Exception {
		assertEquals(article.getString("title"), s.title.getText().toString());
		assertEquals(dot, s.dot());
		s.page().performClick();
		assertEquals(article.getString("url"), shadowOf(s.main).getNextStartedActivity().getStringExtra("weburl"));
	}

	@Test
	public void bannerPagesWrapAroundBothWays() throws Exception {
		JSONArray major = call("/record!request.action", NetworkPackageUtils.getbigscience(1)).getJSONObject("result")
				.getJSONArray("majorlist");
		int n = major.length();
		Screen s = new Screen();
		assertEquals(n + 2, s.banner.getAdapter().getCount());
		s.frames(300);
		// turning by itself: first, second, ..., last, then the first again (the copy after the last hands over to it)
		for (int i = 0; i <= n; i++) {
			if (i > 0)
				s.frames(3000);
			assertShows(s, major.getJSONObject(i % n), i % n);
		}
		assertEquals(1, s.banner.getCurrentItem());

		// swiped back from the first, it shows the last (the copy in front hands over to it)
		s.drag(s.banner, 20, 90, 250, 0);
		assertEquals(n, s.banner.getCurrentItem());
		assertShows(s, major.getJSONObject(n - 1), n - 1);
	}
}
