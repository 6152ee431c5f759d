// Stand-in for the Baidu map SDK: a map drawn as plain child views, each pinned by its bottom
// centre to a point projected equirectangularly around the map status centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing draws in the background, so there is nothing to pause or resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	void addPin(View child, LatLng at, int yOffset) {
		Pin lp = new Pin();
		lp.at = at;
		lp.yOffset = yOffset;
		addView(child, lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// world width 256 * 2^zoom pixels for 360 degrees, as with web map tiles
		double scale = 256 * Math.pow(2, map.status.zoom) / 360;
		LatLng c = map.status.target;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Pin p = (Pin) child.getLayoutParams();
			int x = (r - l) / 2 + (int) ((p.at.longitude - c.longitude) * scale);
			int y = (b - t) / 2 - (int) ((p.at.latitude - c.latitude) * scale) + p.yOffset;
			int w = child.getMeasuredWidth();
			child.layout(x - w / 2, y - child.getMeasuredHeight(), x + w - w / 2, y);
		}
	}

	static class Pin extends FrameLayout.LayoutParams {
		LatLng at;
		int yOffset;

		Pin() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}
	}
}
