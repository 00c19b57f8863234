/*
 * Renders one mixed list in which String items become section headers and GroupModel items become
 * group rows. Only the header at position 0 shows the add button, and a tap on it goes to the
 * listener with that position. Group rows show the flag image, the name, and the member count
 * followed by the neighborhood name.
 */
package com.fennenor.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.GroupModel;
import com.fennenor.myinterface.OnAddGroupBtnClickListener;
import com.fennenor.view.SmartImageView;

import java.util.List;

/** 我的群组: 标题行(String, 我创建的群组一行带创建按钮)和群组行(GroupModel) */
public class MyGroupAdp extends BaseAdapter {
	private List<Object> data;
	private Context mContext;
	/**
	 * Must be set before the add button is tapped, because the click handler calls it directly.
	 */
	private OnAddGroupBtnClickListener listener;

	public MyGroupAdp(List<Object> data, Context mContext) {
		this.data = data;
		this.mContext = mContext;
	}

	public void setOnAddGroupBtnClickListener(OnAddGroupBtnClickListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any item that is not a String is cast to GroupModel, so the list must hold only these
		// two types.
		if (data.get(position) instanceof String) {
			convertView = View.inflate(mContext, R.layout.my_group_header, null);
			((TextView) convertView.findViewById(R.id.my_group_header)).setText((String) data.get(position));
			View add = convertView.findViewById(R.id.my_group_add);
			// GONE rather than INVISIBLE, so the other headers keep no empty space for the button.
			add.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(position);
				}
			});
			return convertView;
		}
		GroupModel g = (GroupModel) data.get(position);
		// For 12 members in neighborhood A, the third line reads "12人  A".
		convertView = View.inflate(mContext, R.layout.my_group_item, null);
		((SmartImageView) convertView.findViewById(R.id.my_group_flag)).setImageUrl(g.getFlag());
		((TextView) convertView.findViewById(R.id.my_group_name)).setText(g.getName());
		((TextView) convertView.findViewById(R.id.my_group_num)).setText(g.getJoinUserNum() + "人  " + g.getNeighbor_name());
		return convertView;
	}
}
