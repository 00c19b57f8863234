package com.fennenor.personinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/** 兴趣标签格子: "key" 为标签码 */
public class MyGridViewAdp extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public MyGridViewAdp(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
		tv.setText(Utils.getTagName(Integer.parseInt(data.get(position).get("key").trim())));
		return tv;
	}
}
