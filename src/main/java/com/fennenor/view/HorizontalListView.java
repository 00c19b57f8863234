/*
 * Shows every adapter view in a row inside a horizontal scroller, rebuilding all of the children
 * whenever the adapter reports a change. Item clicks go to an AdapterView.OnItemClickListener,
 * which receives null as its parent argument.
 */
package com.fennenor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** 横向滑动的一排单元:HorizontalScrollView 里的 LinearLayout */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mLayout;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mListener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayout = new LinearLayout(context);
		addView(mLayout);
	}

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops changes in a replaced adapter from triggering further rebuilds.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		// The new adapter must be non-null, since it is used here without a check.
		adapter.registerDataSetObserver(mObserver);
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	private void fill() {
		mLayout.removeAllViews();
		// There is no recycling: every item's view is created at once and kept.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View v = mAdapter.getView(i, null, mLayout);
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after
					// setAdapter.
					if (mListener != null)
						mListener.onItemClick(null, v, position, mAdapter.getItemId(position));
				}
			});
			mLayout.addView(v);
		}
	}
}
