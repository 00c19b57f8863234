/*
 * For each vote option, shows the model's ops label next to an edit box seeded with its value.
 * Every edit is written straight back into that model, so the list always holds the current input.
 * setList only swaps the list; rows change after notifyDataSetChanged.
 */
package com.fennenor.vote;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.model.VoteOptionsModel;

import java.util.ArrayList;

/** 发起投票的选项: 每行 "选项n" + 输入框, 输入随时写回 model */
public class Create_voteAdp extends BaseAdapter {
	private ArrayList<VoteOptionsModel> list;
	private Context context;

	public Create_voteAdp(ArrayList<VoteOptionsModel> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setList(ArrayList<VoteOptionsModel> list) {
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

	// 每次新建一行, 输入框的监听只属于这一项
	public View getView(int position, View convertView, ViewGroup parent) {
		final VoteOptionsModel model = list.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv = new TextView(context);
		tv.setText(model.getOps());
		EditText edt = new EditText(context);
		// The text is set before the watcher is attached, so seeding the box does not trigger a
		// write-back.
		edt.setText(model.getValue());
		edt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs after every change and writes to the captured model, so the input lands on
				// this row's option.
				model.setValue(s.toString());
			}
		});
		row.addView(tv);
		// Zero width with weight 1 gives the edit box all the width the label leaves.
		row.addView(edt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}
}
