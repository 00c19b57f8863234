/*
 * Draws one dot per ViewPager page and darkens the current one. setViewPager installs this view as
 * the pager's page listener. Other code that needs page events must register through
 * setOnPageChangeListener, and every event is forwarded to it.
 */
package com.fennenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** ViewPager 下面的页码圆点 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrent;
	private float mRadius;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 4dp converted to pixels.
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mCurrent = pager.getCurrentItem();
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a height of four radii, which is two dot diameters, unless the spec forces
		// another size; the width takes whatever the parent offers.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPager == null || mPager.getAdapter() == null)
			return;
		int n = mPager.getAdapter().getCount();
		// Dot centres are three radii apart, and x is the first centre, chosen so the row is
		// centred. With width 300, 5 pages and radius 4: (300 - 48) / 2 = 126, giving centres at
		// 126 through 174.
		float x = (getWidth() - (n - 1) * mRadius * 3) / 2;
		for (int i = 0; i < n; i++) {
			mPaint.setColor(i == mCurrent ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x + i * mRadius * 3, getHeight() / 2f, mRadius, mPaint);
		}
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, offset, offsetPixels);
	}

	public void onPageSelected(int position) {
		// The view redraws only when a page is selected, not while a drag is in progress.
		mCurrent = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
