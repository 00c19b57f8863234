/*
 * Shows the image URLs passed in the "list" intent extra as swipeable pages, with a horizontal row
 * of dot indicators beneath them. initImageView creates one SmartImageView and one dot model for
 * each URL, and only the first dot starts out selected. The page-change listener moves the
 * selected dot and records the current page. ScrollTask advances currentItem cyclically and posts
 * a message, and the handler then moves the pager to that page.
 */
package com.fennenor.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.ImagePageIconModel;
import com.fennenor.view.AdapterImagePage;
import com.fennenor.view.HorizontalListView;
import com.fennenor.view.NewsHanderImageAdapter;
import com.fennenor.view.OneDialog;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片详细界面
 *
 */
public class DisplayImgAty extends BaseActivity {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private ViewPager viewPager;
	private List<ImagePageIconModel> dots;
	private HorizontalListView gridView;
	private List<View> list;
	private AdapterImagePage adapter;

	/**
	 * Shared by the page listener, ScrollTask and the handler; it always holds the index of the
	 * page to show.
	 */
	private int currentItem = 0;
	ScrollTask task;
	private List<String> photosList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_dispaly_img);
		InItView();
		// May be null if the extra is absent; initImageView then builds no pages.
		photosList = getIntent().getStringArrayListExtra("list");
		initImageView();
	}

	private void InItView() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		task = new ScrollTask();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			// Locks on the pager so that the increment and the message post happen together.
			synchronized (viewPager) {
				Log.e("wangwu", "currentItem: " + currentItem);
				// Wraps around to the start: with 3 images, item 2 becomes 0.
				currentItem = (currentItem + 1) % list.size();
				// The pager is moved from handleMessage, on the thread that owns the handler,
				// rather than from this Runnable.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private void initImageView() {
		list = new ArrayList<View>();
		dots = new ArrayList<ImagePageIconModel>();
		if (photosList != null) {
			Log.e("lisi", "photosList" + photosList.size());
			for (int i = 0; i < photosList.size(); i++) {
				SmartImageView iv = new SmartImageView(this);
				iv.setImageUrl(photosList.get(i));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				list.add(iv);
				// Dots are added in the same order as the pages, so dot i stands for page i.
				if (i == 0) {
					dots.add(new ImagePageIconModel(true));
				} else {
					dots.add(new ImagePageIconModel(false));
				}
			}
		} else {
			Log.e("lisi", "photosList为空");
		}
		gridView = (HorizontalListView) findViewById(R.id.dot);

		adapter = new AdapterImagePage(this, dots);
		gridView.setAdapter(adapter);

		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new NewsHanderImageAdapter(this, list));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private class MyPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0, matching the dot that initImageView marks as selected.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// Moving from page 0 to page 2 clears dot 0, sets dot 2, and stores 2 as the new
			// oldPosition.
			dots.get(oldPosition).setIsSelect(false);
			dots.get(position).setIsSelect(true);
			adapter.notifyDataSetChanged();
			oldPosition = position;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Uses the index set earlier by ScrollTask.
			viewPager.setCurrentItem(currentItem);
		};
	};
	/**
	 * Dialog
	 */
	private void showDialog() {
		final OneDialog dialog = new OneDialog(this);
		dialog.setTopBtnText("下载图片");
		dialog.setCancelBtnText("取消");
		// Both buttons only cancel the dialog.
		dialog.setOnButtonTopClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnButtonCanClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
