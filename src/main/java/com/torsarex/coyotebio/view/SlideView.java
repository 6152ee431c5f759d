/*
 * A list row that scrolls its own content left to reveal the holder view, driven by events passed
 * into onRequireTouchEvent. Status goes from OFF to START_SCROLL once a move passes the slop test,
 * then to ON or OFF on release. setStatus reports each of these changes to the listener, so
 * setOnSlideListener must be called before the first drag. shrink resets the row without notifying
 * anyone.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsarex.coyotebio.R;

/**
 * 可左滑露出删除按钮的列表行。布局 slide_view_merge：view_content 放行内容，holder（删除）在其右侧屏幕外。
 * 触摸事件由 ListViewCompat 通过 onRequireTouchEvent 转交。
 */
public class SlideView extends LinearLayout {
	/** 状态：0 关闭，1 滑动中，2 打开（显示删除） */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private ViewGroup mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mStatus = SLIDE_STATUS_OFF;
	private int mTouchSlop;
	/**
	 * Finger position and scroll offset at ACTION_DOWN; every move is measured against these.
	 */
	private int mDownX, mDownY, mDownScrollX;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mOnSlideListener = listener;
	}

	public int getStatus() {
		return mStatus;
	}

	/** 收起，回到关闭状态 */
	public void shrink() {
		// Unlike a release that closes the row, shrink does not call the listener.
		scrollTo(0, 0);
		mStatus = SLIDE_STATUS_OFF;
	}

	private void setStatus(int status) {
		mStatus = status;
		mOnSlideListener.onSlide(this, status);
	}

	/** 由 ListViewCompat 转交本行的触摸事件；横向滑动超过 touchSlop 才算滑动 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			// Recording the scroll at down lets a drag on an open row continue from the holder
			// width.
			mDownScrollX = getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mDownX;
			if (mStatus != SLIDE_STATUS_START_SCROLL) {
				// A slide starts only if the horizontal distance reaches the slop and is at least
				// twice the vertical distance. For example, dx 30 with dy 20 does not start,
				// because 30 < 40.
				if (Math.abs(deltaX) < mTouchSlop || Math.abs(deltaX) < Math.abs(y - mDownY) * 2) {
					break;
				}
				setStatus(SLIDE_STATUS_START_SCROLL);
			}
			// Dragging left (negative deltaX) raises the scroll, clamped to the range 0 to the
			// holder width. With holder width 200, a down scroll of 0 and deltaX -250, the value
			// 250 is clamped to 200.
			int scrollX = Math.max(0, Math.min(mHolder.getWidth(), mDownScrollX - deltaX));
			scrollTo(scrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap that never started a slide leaves both status and scroll unchanged.
			if (mStatus == SLIDE_STATUS_START_SCROLL) {
				// 滑过删除按钮一半宽度即打开，否则收起
				if (getScrollX() > mHolder.getWidth() / 2) {
					// The test is strictly greater than half. With holder width 200, a scroll of
					// 101 opens the row and 100 closes it.
					scrollTo(mHolder.getWidth(), 0);
					setStatus(SLIDE_STATUS_ON);
				} else {
					scrollTo(0, 0);
					setStatus(SLIDE_STATUS_OFF);
				}
			}
			break;
		}
	}
}
