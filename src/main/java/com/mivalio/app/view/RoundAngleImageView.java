/*
 * An ImageView whose drawing is clipped to a rounded rectangle the size of the view. Corner radii
 * default to 5 dp, converted to pixels with the screen density, and the roundWidth and roundHeight
 * attributes, read as dimensions, replace them.
 */
package com.mivalio.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivalio.app.R;

/**
 * 圆角图片：按 roundWidth/roundHeight 的圆角裁剪后绘制。
 */
public class RoundAngleImageView extends ImageView {
	private float roundWidth = 5;
	private float roundHeight = 5;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: density 2 turns the 5 dp default into 10 px on each axis.
		roundWidth = roundWidth * density;
		roundHeight = roundHeight * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			// The TypedArray is recycled once both values are read.
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw from the current size, so resizing needs no extra
		// step. The radii are the corner's x and y radii.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// Saving and then restoring to this count limits the clip to the image, leaving later
		// drawing on the canvas unclipped.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
