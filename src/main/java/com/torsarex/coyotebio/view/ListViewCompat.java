/*
 * Picks the row under the finger on ACTION_DOWN by casting the adapter item to ChildAccount and
 * taking its SlideView, so every item must be a ChildAccount. The rest of that gesture goes to the
 * same row, even if the finger moves off it.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.torsarex.coyotebio.bean.ChildAccount;

/**
 * 把触摸事件转交给按下位置那一行的 SlideView；该行开始横向滑动后，列表自身收到 ACTION_CANCEL，不再滚动或触发点击
 */
public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// Clearing first means a down outside any row sends the gesture only to the list.
			mFocusedItemView = null;
			if (position != INVALID_POSITION) {
				ChildAccount data = (ChildAccount) getItemAtPosition(position);
				mFocusedItemView = data.getSlideView();
			}
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
			if (mFocusedItemView.getStatus() == SlideView.SLIDE_STATUS_START_SCROLL) {
				// A copy of the event with action CANCEL resets the list's own press and scroll
				// tracking. The copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// While the row is sliding, the list consumes the gesture. On UP the row has
				// already settled to ON or OFF, so that UP reaches the list after its earlier
				// CANCEL.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
