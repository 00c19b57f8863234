/*
 * A ListView with a text header row and footer row. A long downward drag at the top fires the
 * refresh callback, and coming to rest on the footer fires the load-more callback. Callers
 * register both AbHttpItem callbacks, then report back through onRefreshComplete and
 * onScrollComplete. mMore lets only one load-more run until onScrollComplete reopens it.
 */
package com.fennenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.net.AbHttpItem;

/** 下拉刷新、滑到底部加载更多的ListView(头部占一行) */
public class AbPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private TextView mHeader, mFooter;
	private AbHttpItem mRefreshItem, mScrollItem;
	private boolean mMore;// 底部还有数据
	private float mDownY;

	public AbPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = text("下拉刷新");
		mFooter = text("");
		// Passing false makes the header and footer non-selectable, so taps on them are not
		// reported as item clicks.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	private TextView text(String s) {
		TextView tv = new TextView(getContext());
		tv.setText(s);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	public void setRefreshItem(AbHttpItem item) {
		mRefreshItem = item;
	}

	public void setScrollItem(AbHttpItem item) {
		mScrollItem = item;
	}

	/** 下拉松手:刷新 */
	public void refresh() {
		// With no refresh item registered, a pull does nothing and the header text stays
		// unchanged.
		if (mRefreshItem != null) {
			mHeader.setText("正在刷新...");
			mRefreshItem.callback.get();
		}
	}

	public void onRefreshComplete() {
		mHeader.setText("下拉刷新");
	}

	/** 1 底部有数据, 0 底部没有数据 */
	public void onScrollComplete(int more) {
		// Any value other than 1 is treated as no more data.
		mMore = more == 1;
		mFooter.setText(mMore ? "加载更多" : "没有更多了");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getFirstVisiblePosition() == 0
				&& mHeader.getTop() >= 0 && ev.getY() - mDownY > mHeader.getHeight() * 2) {
			refresh();
		}
		// The event is always passed on, so normal scrolling and clicks keep working after a
		// refresh fires.
		return super.dispatchTouchEvent(ev);
	}

	// 滑动停在底部:加载更多
	public void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_IDLE && mMore && mScrollItem != null && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// The flag is cleared before the callback, so later idle stops do not fire again until
			// onScrollComplete(1).
			mMore = false;
			mFooter.setText("正在加载...");
			mScrollItem.callback.get();
		}
	}

	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
