/*
 * Pinch zoom and one-finger drag act on one shared Matrix, and a double tap returns the image to a
 * centred fit. Every touch event feeds both detectors. start() seeds the matrix from the centred
 * fit whenever the scale type is not MATRIX, so the first gesture after a double tap starts from
 * the fitted view.
 */
package com.fennenor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** 可双指缩放、拖动的网络图片,双击复原 */
public class ScaleView extends SmartImageView {
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mDetector;

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				start();
				// Scaling about the focus point keeps the spot between the fingers still.
				mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				start();
				// Scroll distances are the previous position minus the current one, so they are
				// negated to make the image follow the finger.
				mMatrix.postTranslate(-dx, -dy);
				setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	// 第一次缩放/拖动时从居中适配的位置开始
	private void start() {
		if (getScaleType() != ScaleType.MATRIX && getDrawable() != null) {
			mMatrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mDetector.onTouchEvent(event);
		// Always returns true, so the later events of a gesture keep arriving.
		return true;
	}
}
