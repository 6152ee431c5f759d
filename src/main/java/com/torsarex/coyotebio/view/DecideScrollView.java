/*
 * Scroll view that tells a listener when its first child has been scrolled fully to the bottom,
 * and skips the superclass callback for that one change.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DecideScrollView extends ScrollView {


	public DecideScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public DecideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecideScrollView(Context context) {
		super(context);
	}

	private OnScrollBottomListener onScrollBottomListener;
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {

		View view = getChildAt(0);
		int childBottom = view.getBottom();
		// The bottom is reached when the child's bottom equals height plus scrollY, for example
		// 2000 - (800 + 1200) = 0.
		if (childBottom - (getHeight() + getScrollY()) == 0 && onScrollBottomListener!=null) {
			onScrollBottomListener.onScrollChanged();
		}else {
			super.onScrollChanged(x, y, oldx, oldy);
		}
	}

	public void setOnScrollBottomListener(OnScrollBottomListener listener){
		onScrollBottomListener = listener;
	}
	public interface OnScrollBottomListener {
		void onScrollChanged();
	}
}
