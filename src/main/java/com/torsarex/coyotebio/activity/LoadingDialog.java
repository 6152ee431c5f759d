/*
 * Shows the loading layout in a dialog styled by loading_dialog; touches outside it do not dismiss
 * it.
 */
package com.torsarex.coyotebio.activity;

import android.app.Dialog;
import android.content.Context;

import com.torsarex.coyotebio.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.layout_loading);
		setCanceledOnTouchOutside(false);
	}
}
