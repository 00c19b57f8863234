/*
 * A GridView that reports its full content height, so every row shows inside a scrolling parent.
 */
package com.fennenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 放在滚动布局里、全部展开的GridView */
public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid measure all rows; the shift keeps the size within
		// the bits MeasureSpec reserves for it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
