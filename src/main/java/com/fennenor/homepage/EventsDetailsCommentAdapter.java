/*
 * Shows event comments in the platform two-line row, with the nickname and formatted creation time
 * on top and the content below, and reuses recycled rows. setCommentList only swaps the list, so
 * the caller must notify the adapter.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.model.CommentModel;
import com.fennenor.util.Utils;

import java.util.List;

/** 活动详情的评论: 昵称 时间 / 内容 */
public class EventsDetailsCommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentModel> list;

	public EventsDetailsCommentAdapter(Context context, List<CommentModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setCommentList(List<CommentModel> list) {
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		// create_time must be a numeric string, because it goes through Long.parseLong before
		// formatting.
		CommentModel model = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(model.getNickname() + "  "
				+ Utils.paserTimeTwteeNoMilliSed(Long.parseLong(model.getCreate_time())));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(model.getContent().replace("\b", " "));// 发送时空格换成了\b
		return convertView;
	}
}
