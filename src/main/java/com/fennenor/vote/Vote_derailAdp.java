/*
 * Shows vote options as rows, each with a radio button, the option name, a "count 人 (percent%)"
 * label and a progress bar measured against the total num. Tapping any row marks only that model
 * as selected, refreshes the list and passes the row's position and key to the listener. setNum
 * must be called with the total before rows are drawn, or every percentage shows 0.
 */
package com.fennenor.vote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.VoteDatailModel3;

import java.text.NumberFormat;
import java.util.ArrayList;

public class Vote_derailAdp extends BaseAdapter {
	private Context mcontext;
	private int num = 0;// 参与总人数
	private ArrayList<VoteDatailModel3> list = new ArrayList<VoteDatailModel3>();

	public OnselectChangeListener getOnselectChangeListener() {
		return onselectChangeListener;
	}

	public void setOnselectChangeListener(
			OnselectChangeListener onselectChangeListener) {
		this.onselectChangeListener = onselectChangeListener;
	}

	/**
	 * Must be set before any row is tapped, because the click handler calls it unchecked.
	 */
	private OnselectChangeListener onselectChangeListener;

	public Vote_derailAdp(ArrayList<VoteDatailModel3> list, Context context) {
		this.mcontext = context;
		this.list = list;
	}

	public ArrayList<VoteDatailModel3> getList() {
		return list;
	}

	public void setList(ArrayList<VoteDatailModel3> list) {
		this.list = list;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every call builds a fresh row, so no state from an earlier row carries over.
		View view = View.inflate(mcontext, R.layout.adapter_vote_details, null);
		RadioButton rbt = (RadioButton) view.findViewById(R.id.rbt);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView value = (TextView) view.findViewById(R.id.value);
		String valeStr;

		int myNum;
		// The count is stored as a string; a non-numeric value throws NumberFormatException here.
		myNum = Integer.parseInt( list.get(position).getCount());

		NumberFormat numberFormat = NumberFormat.getInstance();
		// With 3 votes out of 8, 3 / 8 * 100 = 37.5 is formatted with the default locale; a zero
		// total skips the division and shows 0%.
		if (num != 0) {
			valeStr = myNum + "人" + "("
					+ numberFormat.format((float) myNum / (float) num * 100) + "%"
					+ ")";
		} else {
			valeStr = myNum + "人" + "(" + 0 + "%" + ")";
		}

		value.setText(valeStr);
		progress.setProgressDrawable(mcontext.getResources().getDrawable(
				getColor(position)));
		// The bar's maximum is the total, so its fill equals this option's share.
		progress.setMax(num);
		progress.setProgress(myNum);
		name.setText(list.get(position).getValue());
		rbt.setChecked(list.get(position).isSelect());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single choice: the tapped row is selected and every other row is cleared before
				// the list redraws.
				for (int i = 0; i < list.size(); i++) {
					if (position != i) {
						list.get(i).setSelect(false);
					} else {
						list.get(i).setSelect(true);
					}
				}
				notifyDataSetChanged();
				onselectChangeListener.onchange(position, list.get(position)
						.getKey());

			};

		});
		return view;
	}

	/**
	 * Maps positions 0 to 9 to ten progress drawables, with position 1 using pross_item_a;
	 * position 10 and above reuse pross_item_a.
	 */
	private int getColor(int p) {
		int color = 0;
		switch (p) {
		case 0:
			color = R.drawable.pross_item_b;
			break;
		case 1:
			color = R.drawable.pross_item_a;
			break;
		case 2:
			color = R.drawable.pross_item_c;
			break;
		case 3:
			color = R.drawable.pross_item_d;
			break;
		case 4:
			color = R.drawable.pross_item_e;
			break;
		case 5:
			color = R.drawable.pross_item_f;
			break;
		case 6:
			color = R.drawable.pross_item_g;
			break;
		case 7:
			color = R.drawable.pross_item_h;
			break;
		case 8:
			color = R.drawable.pross_item_i;
			break;
		case 9:
			color = R.drawable.pross_item_j;
			break;
		default:
			color = R.drawable.pross_item_a;
			break;
		}

		return color;
	}

	public interface OnselectChangeListener {
		void onchange(int position, String key);
	}

}
