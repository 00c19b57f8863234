/*
 * A ListView that reports its full content height so all rows show inside a ScrollView.
 */
package com.fennenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 放在ScrollView里、全部展开的ListView */
public class SclListView extends ListView {
	public SclListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the bits MeasureSpec reserves for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
