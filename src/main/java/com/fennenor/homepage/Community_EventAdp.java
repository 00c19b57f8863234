/*
 * Renders each RequirementModel as a list row for the three community screens in this package.
 * Tapping a row opens EventsDetailsAty. The list is held by reference, so callers swap it with
 * setData and then call notifyDataSetChanged to redraw.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.RequirementModel;
import com.fennenor.util.Utils;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;

public class Community_EventAdp extends BaseAdapter{

	private ArrayList<RequirementModel> data;
	private Context context;
public Community_EventAdp(ArrayList<RequirementModel> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}


 public ArrayList<RequirementModel> getData() {
	return data;
}


public void setData(ArrayList<RequirementModel> data) {
	this.data = data;
}


public int getCount() {

	return data.size();
}

public Object getItem(int position) {
	return data.get(position);
}

/**
 * The row position serves as the id; no model field is used.
 */
public long getItemId(int position) {
	return position;
}

public View getView(final int position, View convertView, ViewGroup parent) {
	// A new row is inflated on every call, and convertView is not reused.
	View view = View.inflate(context, R.layout.event_homepage_listview_item, null);
	SmartImageView mimg_pic = (SmartImageView) view.findViewById(R.id.item_pic);
	TextView mitem_tetle = (TextView) view.findViewById(R.id.item_tetle);
	TextView mitem_describe = (TextView) view.findViewById(R.id.item_describe);
	TextView mitem_comm = (TextView) view.findViewById(R.id.item_comm);
	mitem_tetle.setText(data.get(position).getHeader());
	// tag_id is stored as a string, and Integer.parseInt throws NumberFormatException if it is not
	// a plain integer. The same number picks both the description text and the background resource
	// through Utils.
	int tag=Integer.parseInt(data.get(position).getTag_id());
	mitem_describe.setText(Utils.getTagName(tag));
	int code = Integer.parseInt(data.get(position).getTag_id());
	mimg_pic.setBackgroundResource(Utils.getlightenImage(code));
	mitem_comm.setText(data.get(position).getName());
	view.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The extras are read from data at tap time, so they come from the list the adapter
			// holds when the tap happens.
			Intent intent = new Intent(context, EventsDetailsAty.class);
			intent.putExtra("id", data.get(position).getId());
			intent.putExtra("header", data.get(position).getHeader());
			intent.putExtra("tag_id", data.get(position).getTag_id());
			intent.putExtra("name", data.get(position).getName());
			context.startActivity(intent);
		}
	});
	return view;
}

}
