/*
 * Renders one dot per ImagePageIconModel: white for entries whose isIsSelect is true, gray for the
 * rest, with the position used as the id.
 */
package com.fennenor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.model.ImagePageIconModel;

import java.util.List;

/** 图片浏览的页码圆点 */
public class AdapterImagePage extends BaseAdapter {
	private Context context;
	private List<ImagePageIconModel> list;

	public AdapterImagePage(Context context, List<ImagePageIconModel> list) {
		this.context = context;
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
		// A fresh TextView is built on every call and convertView is never reused, so a new
		// selection shows once notifyDataSetChanged rebuilds the rows.
		TextView tv = new TextView(context);
		tv.setText("●");
		tv.setPadding(4, 0, 4, 0);
		tv.setTextColor(list.get(position).isIsSelect() ? Color.WHITE : Color.GRAY);
		return tv;
	}
}
