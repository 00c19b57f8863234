/*
 * Binds FocusNeightborModel items to rows of the neighbor_comm_listview_item layout, each showing
 * photo, nickname, age text and sex icon. Tapping a row opens NeighborCommDetailsAty with that
 * item's user_id. Rows are recycled through a holder kept in the view tag, and the owning activity
 * swaps data with setList followed by notifyDataSetChanged.
 */
package com.fennenor.neighborhood;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.FocusNeightborModel;
import com.fennenor.util.Utils;
import com.fennenor.view.SmartImageRoundCornerView;

import java.util.List;

public class FocusNeightborListAdapter extends BaseAdapter {

	private Context context;

	LayoutInflater inflater;

	private List<FocusNeightborModel> list;

	/**
	 * Caches a row's child views so findViewById runs once per inflated row; it travels with the
	 * row through setTag.
	 */
	class ViewHodel {
		SmartImageRoundCornerView nerbor_pic;

		TextView nerbor_name;

		ImageView sex_img;

		TextView nerbor_details;

	}

	public FocusNeightborListAdapter(Context context,
			List<FocusNeightborModel> list) {
		super();
		this.context = context;

		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public List<FocusNeightborModel> getList() {
		return list;
	}

	public void setList(List<FocusNeightborModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Reads the current list directly, so the list passed in or set later must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHodel hodel;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = inflater.inflate(R.layout.neighbor_comm_listview_item,
					null);
			hodel.nerbor_pic = (SmartImageRoundCornerView) convertView
					.findViewById(R.id.nerbor_pic);
			hodel.nerbor_name = (TextView) convertView
					.findViewById(R.id.nerbor_name);
			hodel.sex_img = (ImageView) convertView.findViewById(R.id.sex_img);
			hodel.nerbor_details = (TextView) convertView
					.findViewById(R.id.nerbor_details);

			convertView.setTag(hodel);

		} else {
			hodel = (ViewHodel) convertView.getTag();
		}

		// A recycled row still shows the previous item's picture, so the null case must reset it
		// to head_btn.
		if (list.get(position).getPhoto() != null) {
			hodel.nerbor_pic.setImageUrl(list.get(position).getPhoto());
		} else {
			hodel.nerbor_pic.setImageResource(R.drawable.head_btn);
		}

		hodel.nerbor_name.setText(list.get(position).getNickname());
		// An age that Utils.IsNull flags becomes -1 before Utils.paserAge; otherwise the string is
		// parsed as an int.
		hodel.nerbor_details.setText(Utils
				.paserAge(Utils.IsNull(list.get(position).getAge()) ? -1 : Integer.parseInt(list.get(position).getAge())));
		hodel.sex_img.setImageResource(Utils.paserSexTopic(Integer
				.parseInt(list.get(position).getSex())));

		// The listener is set on every bind, so a recycled row opens the item now at this position
		// and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						NeighborCommDetailsAty.class);
				intent.putExtra("user_id", list.get(position).getUser_id());
				context.startActivity(intent);

			}
		});
		return convertView;
	}

}
