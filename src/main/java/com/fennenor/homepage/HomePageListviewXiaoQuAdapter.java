/*
 * Backs a list or grid with an array of string maps, one map per cell. Each cell inflates
 * home_page_grid_view and shows the map's "num" text over a background whose resource id is parsed
 * from its "tag_id" text. Inflated views are reused through a holder kept in the view's tag.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jinlin.android.R;

import java.util.Map;

public class HomePageListviewXiaoQuAdapter extends BaseAdapter {
	/**
	 * One map per cell, read directly by index in getCount, getItem and getView. setList only
	 * swaps the array, so callers call notifyDataSetChanged afterwards.
	 */
	private Map<String, String>[] mList;
	private Context context;
	private LayoutInflater inflater;

	public HomePageListviewXiaoQuAdapter(Context context, Map<String, String>[] mList) {
		this.context = context;
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	public Map<String, String>[] getList() {
		return mList;
	}

	public void setList(Map<String, String>[] list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodel hodel;
		// A new view inflates the layout and caches its TextView in a holder set as the tag. A
		// reused view takes that holder back and skips findViewById.
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = inflater.inflate(R.layout.home_page_grid_view, null);
			hodel.mTextView = (TextView) convertView.findViewById(R.id.mTextView);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		// tag_id carries a drawable resource id as decimal text, so it is parsed back to int here.
		hodel.mTextView.setBackgroundResource(Integer.valueOf(mList[position].get("tag_id")));
		hodel.mTextView.setText(mList[position].get("num"));
		return convertView;
	}

	class ViewHodel {
		TextView mTextView;
	}
}
