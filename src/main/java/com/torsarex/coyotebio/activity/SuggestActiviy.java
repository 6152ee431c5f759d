/*
 * Shows a doctor's suggestion text as a list. The "suggestionContent" extra set by actionStart is
 * split on ';', and each item is inflated into its own row inside the linout layout. The button
 * finishes the screen.
 */
package com.torsarex.coyotebio.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.R;

/** 显示医生建议 */
public class SuggestActiviy extends BaseActivity {
	Button btn_know;
	LinearLayout mLayout;
	String  text;
	/** 启动SuggestActiviy */
	public static void actionStart(Context context, String text) {
		Intent i = new Intent(context, SuggestActiviy.class);
		i.putExtra("suggestionContent", text);
		context.startActivity(i);
	}
	@Override
	protected void initView() {
		// 设置标题标签
		initToolbar(this.getString(R.string.the_doctor_suggest), true);
		btn_know = (Button) findViewById(R.id.btn_know);
		mLayout = (LinearLayout) findViewById(R.id.linout);
		 String content= this.getIntent().getStringExtra("suggestionContent");

		 // 建议内容以";"分隔, 每条生成一行
		 String [] items = content.split(";");
			// Example: "rest;drink water" gives two rows. String.split drops trailing empty items,
			// and an empty string still gives one empty row.
			for (int i = 0; i < items.length; i++) {
				// The text field ends up holding the last item.
				text = items[i];
				GetLayout(text);
			}

				btn_know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


	}
	private void GetLayout(String text) {
		LayoutInflater li = LayoutInflater.from(this);
		// inflate a new view hierarchy from the specified xml resource
		// and attach it to the page node
		View newElement = li.inflate(R.layout.item_oneday_suggest, null);
		// With a null parent, the item's root layout attributes are not applied. addView gives the
		// row mLayout's default parameters.
		TextView seText=(TextView)newElement.findViewById(R.id.tv_ganmao);
		seText.setText(text);
		mLayout.addView(newElement);
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.suggest_layout_oneday);

	}
}
