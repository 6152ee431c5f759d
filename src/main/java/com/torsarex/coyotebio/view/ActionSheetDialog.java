/*
 * Builds a bottom sheet of tappable rows inside a Dialog. The constructor inflates the layout,
 * wires the cancel text and creates the dialog. addSheetItem then appends numbered rows to the
 * content layout, and show displays the dialog. Tapping a row or the cancel text dismisses the
 * sheet, and a row also calls its listener with the row's number.
 */
package com.torsarex.coyotebio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.R;

/**
 * 底部弹出的选项菜单（布局 view_actionsheet）。条目按添加顺序从 1 编号，点击后关闭并回调编号。
 */
public class ActionSheetDialog {
	/**
	 * The context is kept so addSheetItem can build rows and read colors and display density.
	 */
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mContentLayout;

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		mContext = context;
		View view = View.inflate(context, R.layout.view_actionsheet, null);
		// 宽度铺满屏幕
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		mContentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDialog is only assigned later in the constructor, but it is set before any
				// click can happen.
				mDialog.dismiss();
			}
		});
		mDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(view);
		// The window is anchored bottom-left, and the view's minimum width is the screen width, so
		// the sheet spans the bottom edge.
		mDialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
	}

	/** 立即加入一行：第一行用上圆角背景，其后的用下圆角背景（getIconDialog 只加两行） */
	public ActionSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener) {
		// The number comes from the current child count, so the first row added is 1 and the
		// second is 2. It is fixed when the row is added and captured by the click handler.
		final int which = mContentLayout.getChildCount() + 1;
		TextView item = new TextView(mContext);
		item.setText(text);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(mContext.getResources().getColor(R.color.actionsheet_blue));
		item.setBackgroundResource(which == 1 ? R.drawable.actionsheet_top_selector : R.drawable.actionsheet_bottom_selector);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The sheet is dismissed before the listener runs, so the listener always starts
				// with the sheet already closing.
				listener.onClick(which);
			}
		});
		// Row height is 45 dp converted to pixels. At density 2.0 that is 90 px, truncated to an
		// int.
		float density = mContext.getResources().getDisplayMetrics().density;
		mContentLayout.addView(item, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density)));
		return this;
	}

	public void show() {
		mDialog.show();
	}
}
