/*
 * Adapter for one page of an emoticon grid. Position i on page p shows entry p*NUM+i of the "nil"
 * list in XXApp.mEmojiMap, and one extra cell at position NUM shows the delete icon. With NUM at
 * 27, page 1 shows entries 27 to 53 plus the delete cell.
 */
package com.welvelix.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennenor.util.EmoticonUtil;

/** 一页表情:27个表情 + 最后一格删除键 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private int page;

	public FaceAdapter(Context context, int page) {
		this.context = context;
		this.page = page;
	}

	public int getCount() {
		return XXApp.NUM + 1;
	}

	public Object getItem(int position) {
		return position == XXApp.NUM ? null : XXApp.mEmojiMap.get("nil").get(page * XXApp.NUM + position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call, ignoring convertView; the 32 dp height becomes 64 px
		// at density 2.
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (32 * context.getResources().getDisplayMetrics().density)));
		iv.setImageResource(position == XXApp.NUM ? android.R.drawable.ic_input_delete
				: EmoticonUtil.getEmoticonResId((String) getItem(position), context));
		return iv;
	}
}
