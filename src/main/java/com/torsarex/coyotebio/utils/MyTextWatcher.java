/*
 * Attached to the EditText as its text watcher; only afterTextChanged acts, and it rereads the
 * field's full text after every edit.
 */
package com.torsarex.coyotebio.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框有内容时隐藏其提示标签（label盖在输入框上充当提示），内容为空时重新显示
 */
public class MyTextWatcher implements TextWatcher {

	private EditText edit;
	private View label;

	public MyTextWatcher(EditText edit, View label) {
		this.edit = edit;
		this.label = label;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
		// typing starts.
		label.setVisibility(edit.getText().length() == 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
