package com.torsarex.coyotebio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsarex.coyotebio.R;

/**
 * 圆角/圆形头像：onDraw 时按 oval 或 corner_radius 裁剪，border_width 大于 0 时描边
 */
public class RoundedImageView extends ImageView {
	private float mCornerRadius;
	private boolean mOval;
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// android:scaleType 已由 ImageView 自己读取
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(a.getDimension(R.styleable.RoundedImageView_border_width, 0));
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderPaint.getStrokeWidth() > 0) {
			canvas.drawPath(mPath, mBorderPaint);
		}
	}
}
