/*
 * A TextView whose constructor turns on inter-word justification when the API level is 26 or
 * higher; older levels keep the default alignment.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView（API 26 起由系统对齐，之前按普通 TextView 显示）
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 26) {
			setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
