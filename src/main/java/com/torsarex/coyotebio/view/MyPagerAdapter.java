/*
 * Serves a fixed list of prepared page views to a ViewPager. Page count and order come straight
 * from the list. instantiateItem adds a position's view to the container, and destroyItem removes
 * it.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图的 PagerAdapter：每页就是 HomePager 准备好的 View（图片已由 HomePager 用 Picasso 加载）
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	/** pics 只是真实页的图片地址（views 两头还有首尾的复制页），图片已在各页的 ImageView 中加载，这里不再使用 */
	public MyPagerAdapter(Context context, List<View> views, String[] pics) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent, so the page must have been removed in destroyItem
		// before its position is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
