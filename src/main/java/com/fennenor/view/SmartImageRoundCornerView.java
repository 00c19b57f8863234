/*
 * Clips drawing to a rounded rectangle whose corner radius is a sixth of the view's width.
 */
package com.fennenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/** 圆角头像 */
public class SmartImageRoundCornerView extends SmartImageView {
	private Path mPath = new Path();

	public SmartImageRoundCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 60px-wide view gets 10px corners.
		float r = getWidth() / 6f;
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// The clip is applied before super draws, so the image itself is cut to the rounded shape.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
