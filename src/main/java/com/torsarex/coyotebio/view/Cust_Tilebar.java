/*
 * Custom title bar that inflates a shared header layout into itself and reads a title, right-hand
 * text, right-hand icon and background flag from XML attributes. It binds these to the header's
 * children once inflation finishes. Taps on the back view and on the right-hand area go to a
 * single listener of the nested interface.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.R;

public class Cust_Tilebar extends RelativeLayout {
	private String mTitle;
	private String mOtherText;
	private Drawable mTitleBg;
	private Drawable mBackIcon;
	private Drawable mOtherIcon;
	TextView iv_back;
	ImageView iv_other_icon;
	TextView iv_other_text;
	TextView tv_title;
	OnClickListener mListener;
	public interface OnClickListener {
		public void onBackClicked();
		public void onOtherClicked();
	}

	public Cust_Tilebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_header, this, true);
		// Attributes are read by position in the TitleBar styleable array, so these indices must
		// follow its declared order.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		mTitleBg = a.getDrawable(1);
		mBackIcon = a.getDrawable(2);
		if (mBackIcon == null) {
			mBackIcon = context.getResources().getDrawable(R.drawable.back);
		}
		mOtherIcon = a.getDrawable(3);
		mTitle = (String) a.getText(4);
		mOtherText = (String) a.getText(0);
		a.recycle();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		iv_back = (TextView) findViewById(R.id.titlebar_back);//获取便捷绑定的资源
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onBackClicked();
				}
			}
		});
		iv_other_icon = (ImageView) findViewById(R.id.titlebar_other_icon);
		// A null icon or null text sets its view to GONE, so it takes no space in the header.
		if (mOtherIcon == null) {
			iv_other_icon.setVisibility(GONE);
		} else {
			iv_other_icon.setImageDrawable(mOtherIcon);
			iv_other_icon.setVisibility(VISIBLE);
		}
		View other = findViewById(R.id.area_other_view);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onOtherClicked();
				}
			}
		});
		iv_other_text = (TextView) findViewById(R.id.titlebar_other_text);
		if (mOtherText == null) {
			iv_other_text.setVisibility(GONE);
		} else {
			iv_other_text.setText(mOtherText);
			iv_other_text.setVisibility(VISIBLE);
		}
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(mTitle);
		// Only whether a background drawable was supplied is checked, and that choice selects
		// between two colour resources.
		if(mTitleBg == null){
			setBackgroundColor(getContext().getResources().getColor(R.color.zhonghs_1));
		}else{
			setBackgroundColor(getContext().getResources().getColor(R.color.newtestbg));
		}
	}
	
	/**
	 * iv_back is assigned in onFinishInflate, so this must not be called before then.
	 */
	public void setBackVisible(boolean isShow){
		if(isShow){
			iv_back.setVisibility(VISIBLE);
		}else{
			iv_back.setVisibility(GONE);
		}
	}
	
	/**
	 * Before inflation finishes, tv_title is null, so the title is only stored here and
	 * onFinishInflate applies it.
	 */
	public void setTitle(String title){
		mTitle = title;
		if(tv_title != null){
			tv_title.setText(mTitle);
		}
	}
	
	/**
	 * This overloads View's setter with the nested interface type. A later call replaces the
	 * listener, and null silences both taps.
	 */
	public void setOnClickListener(OnClickListener l) {
		this.mListener = l;
	}
}
