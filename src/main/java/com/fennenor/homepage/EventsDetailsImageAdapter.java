/*
 * Turns a list of image address strings into thumbnail views, one per entry. Each view is built
 * fresh by ImageAdapter.thumb with 80 and loaded with setImageUrl. setList only swaps the list
 * reference, so a refresh also needs notifyDataSetChanged.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennenor.view.ImageAdapter;
import com.fennenor.view.SmartImageView;

import java.util.List;

/** 详情页的一排图片缩略图 */
public class EventsDetailsImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public EventsDetailsImageAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<String> list) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		SmartImageView iv = ImageAdapter.thumb(context, 80);
		iv.setImageUrl(list.get(position));
		return iv;
	}
}
