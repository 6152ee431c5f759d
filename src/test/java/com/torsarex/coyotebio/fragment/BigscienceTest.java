package com.torsarex.coyotebio.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Tab 3: the science news list (25 articles: pages of 20, 5, then none) under its banner. */
public class BigscienceTest extends AppTest {

	/** The science tab as a user sees it, and the gestures the tests make on it. */
	public static class Screen {
		public final MainActivity main;
		public final Bigscience fragment;
		public final ListView list;
		public final SwipeRefreshLayout swipe;
		public final ViewPager banner;
		public final TextView title;
		public final RadioGroup dots;
		private final View root;
		private final Canvas canvas;

		/** Starts the app, taps the first-start tips away, opens tab 3 and waits for page 1. */
		public Screen() {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			root = main.getWindow().getDecorView();
			main.findViewById(R.id.hometips).performClick();
			main.findViewById(R.id.tab_bt3).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Bigscience shown = null;
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof Bigscience) shown = (Bigscience) f;
			fragment = shown;
			list = main.findViewById(R.id.lv_item_bignews);
			swipe = main.findViewById(R.id.swip_layout);
			banner = main.findViewById(R.id.bannerpager);
			title = main.findViewById(R.id.tv_bigtitle);
			dots = main.findViewById(R.id.radiogroup_home_tag);
			canvas = new Canvas(Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888));
			until(() -> rows() > 0);
		}

		public int rows() {
			return list.getCount() - list.getHeaderViewsCount();
		}

		public String row(int i) {
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			return ((TextView) row.findViewById(R.id.tv_bs_title)).getText().toString();
		}

		/** Lets ms pass in frames; drawing the banner's frame moves its pages, as on a device. */
		public void frames(long ms) {
			for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				((View) banner.getParent()).draw(canvas);
			}
		}

		/** Lets frames pass until the backend's reply has done what done checks. */
		public void until(Callable<Boolean> done) {
			long end = System.currentTimeMillis() + 10000;
			try {
				while (!done.call()) {
					if (System.currentTimeMillis() > end) fail("timed out");
					frames(16);
					Thread.sleep(10);
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		/** A finger put on v at (x, y) (v's own coordinates), moved by (dx, dy) and lifted. */
		public void drag(View v, float x, float y, float dx, float dy) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			x += at[0];
			y += at[1];
			long down = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				frames(16);
				root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
						x + dx * i / 10, y + dy * i / 10, 0));
			}
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
			frames(800);
		}

		/** Swipes the list up until its last row shows. */
		public void scrollToEnd() {
			int last = list.getCount() - 1;
			do {
				drag(list, list.getWidth() / 2f, list.getHeight() - 10, 0, 20 - list.getHeight());
			} while (list.getLastVisiblePosition() < last);
		}

		/**
		 * Goes back to the top and pulls the list down by a row. Robolectric plays the spinner's animation
		 * itself but never calls the view's onAnimationEnd, where the spinner asks for the refresh: call it.
		 */
		public void pullDown() {
			list.setSelection(0);
			frames(100);
			drag(list, list.getWidth() / 2f, banner.getHeight() + 20, 0, 300);
			ReflectionHelpers.callInstanceMethod(swipe.getChildAt(swipe.indexOfChild(list) == 0 ? 1 : 0), "onAnimationEnd");
		}

		/** The banner page on screen. */
		public View page() {
			for (int i = 0; i < banner.getChildCount(); i++)
				if (banner.getChildAt(i).getLeft() == banner.getScrollX()) return banner.getChildAt(i);
			throw new AssertionError("no banner page on screen");
		}

		public int dot() {
			return dots.indexOfChild(dots.findViewById(dots.getCheckedRadioButtonId()));
		}
	}

	/** One page of articles straight from the backend. */
	private JSONObject page(int n) throws Exception {
		return call("/record!request.action", NetworkPackageUtils.getbigscience(n)).getJSONObject("result");
	}

	@Test
	public void listLoadsPageByPageAsItScrollsAndPullingReloadsIt() throws Exception {
		JSONArray page1 = page(1).getJSONArray("list"), page2 = page(2).getJSONArray("list");
		Screen s = new Screen();
		assertEquals(20, s.rows());
		assertEquals(page1.getJSONObject(0).getString("title"), s.row(0));
		s.scrollToEnd();
		s.until(() -> s.rows() == 25);
		assertEquals(page2.getJSONObject(4).getString("title"), s.row(24));

		s.pullDown();
		s.until(() -> s.rows() == 20);
		s.scrollToEnd();
		s.until(() -> s.rows() == 25);
	}

	@Test
	public void anEmptyPageEndsTheListUntilItIsReloaded() {
		Screen s = new Screen();
		s.scrollToEnd();
		s.until(() -> s.rows() == 25);
		s.scrollToEnd();
		s.until(() -> s.fragment.mPage == 3 && !s.swipe.isRefreshing());
		assertEquals(25, s.rows());
		s.scrollToEnd();
		assertEquals("nothing asked after the empty page", 3, s.fragment.mPage);

		s.pullDown();
		s.until(() -> s.rows() == 20);
		s.scrollToEnd();
		s.until(() -> s.rows() == 25);
	}

	@Test
	public void bannerShowsTheFirstArticlesAndTurnsByItself() throws Exception {
		JSONArray banner = page(1).getJSONArray("majorlist");
		Screen s = new Screen();
		assertEquals(banner.length(), s.dots.getChildCount());
		assertEquals(0, s.dot());
		assertEquals(banner.getJSONObject(0).getString("title"), s.title.getText().toString());
		s.frames(3200);
		assertEquals(1, s.dot());
		assertEquals(banner.getJSONObject(1).getString("title"), s.title.getText().toString());

		// a touch the banner takes (it does while turning), then cancelled by the list taking a vertical drag
		View.OnTouchListener touch = ReflectionHelpers.getField(ReflectionHelpers.getField(s.banner, "mListenerInfo"), "mOnTouchListener");
		long t = SystemClock.uptimeMillis();
		touch.onTouch(s.banner, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(s.list.isEnabled());
		touch.onTouch(s.banner, MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertTrue("a cancelled touch gives the list back", s.list.isEnabled());
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() {
		Screen s = new Screen();
		String server = System.getProperty("coyotebio.server");
		System.setProperty("coyotebio.server", server + "/gone");
		s.scrollToEnd();
		s.until(() -> !s.swipe.isRefreshing());
		assertEquals(20, s.rows());
		System.setProperty("coyotebio.server", server);
		s.scrollToEnd();
		s.until(() -> s.rows() == 25);
	}
}
