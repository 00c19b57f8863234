/*
 * Turns a list of neighbor models into rows with a photo, a nickname and an invite button, and
 * reports each button tap by position to one optional listener. setData only swaps the list
 * reference, so the caller has to call notifyDataSetChanged afterwards.
 */
package com.fennenor.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.Group_Invite_NeiModel;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;

/** 邀请近邻入群的列表: 头像, 昵称, 邀请按钮 */
public class Group_Invite_NeighborListItemAdp extends BaseAdapter {

	private ArrayList<Group_Invite_NeiModel> data;
	private Context mContext;
	/**
	 * May stay null; button taps are then ignored.
	 */
	private OnItemButtonClickLister lister;

	public interface OnItemButtonClickLister {
		void onClick(int position);
	}

	public Group_Invite_NeighborListItemAdp(ArrayList<Group_Invite_NeiModel> data, Context mContext) {
		this.data = data;
		this.mContext = mContext;
	}

	public void setData(ArrayList<Group_Invite_NeiModel> data) {
		this.data = data;
	}

	public void setOnItemButtonClickLister(OnItemButtonClickLister lister) {
		this.lister = lister;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 行布局同黑名单: 按钮, 头像, 昵称
		convertView = View.inflate(mContext, R.layout.black_listview_item, null);
		// Each call inflates a new row and ignores any recycled view, so no old click listener or
		// image carries over to another position.
		Button mbtn_invite = (Button) convertView.findViewById(R.id.black_lv_item_check);
		((SmartImageView) convertView.findViewById(R.id.black_lv_item_pic)).setImageUrl(data.get(position).getPhoto());
		((TextView) convertView.findViewById(R.id.black_lv_item_name)).setText(data.get(position).getNickname());
		mbtn_invite.setText("邀请");
		// The final position is captured for each row, so the listener receives the index into
		// data rather than a view id.
		mbtn_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lister != null)
					lister.onClick(position);
			}
		});
		return convertView;
	}
}
