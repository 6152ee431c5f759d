/*
 * ImageView that clips its drawing to the ellipse inscribed in its bounds when the oval attribute
 * is true, and otherwise draws as usual. The attribute is read once, in the constructor.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsarex.coyotebio.R;

/**
 * 圆形头像：oval 为 true 时 onDraw 按椭圆裁剪（布局中的头像都设了 oval）
 */
public class RoundedImageView extends ImageView {
	private boolean mOval;
	/**
	 * The path and rect are reused on every draw, so onDraw allocates nothing.
	 */
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mOval) {
			super.onDraw(canvas);
			return;
		}
		// Bounds are read at draw time, so a resize is picked up. A 100×100 view gives a circle of
		// radius 50.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addOval(mRect, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
