/*
 * Turns each ImageModel into a square SmartImageView. Models with a value load their URL, and the
 * others show the platform's add icon. setList only swaps the list, so the rows change after
 * notifyDataSetChanged.
 */
package com.fennenor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennenor.model.ImageModel;

import java.util.List;

/** 编辑页的一排图片,没有图片的一格是"添加" */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<ImageModel> list;

	public ImageAdapter(Context context, List<ImageModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<ImageModel> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 一格方形缩略图
	public static SmartImageView thumb(Context context, int dp) {
		SmartImageView iv = new SmartImageView(context);
		// Converts dp to pixels; 64dp at density 2 gives a 128px square.
		int size = (int) (dp * context.getResources().getDisplayMetrics().density);
		// Uses AbsListView layout params, so the view is sized for a list or grid parent.
		iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		iv.setPadding(4, 4, 4, 4);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored.
		SmartImageView iv = thumb(context, 64);
		if (list.get(position).isHasValue()) {
			iv.setImageUrl(list.get(position).getUrl());
		} else {
			iv.setImageResource(android.R.drawable.ic_input_add);
		}
		return iv;
	}
}
