/*
 * Adapter that shows an array of string maps as a list, one row per map. Each row shows an icon
 * whose drawable resource id is parsed from the map's "tag_id" value, next to the map's "name"
 * text. Inflated rows keep their views in a ViewHodel tag, so recycled rows skip the findViewById
 * lookups.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.Map;

public class HomePageListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private Map<String, String>[] mList;

	public HomePageListViewAdapter(Context c,  Map<String, String>[] mList) {
		context = c;
		this.mList = mList;
		inflater = LayoutInflater.from(c);

	}

	
	public  Map<String, String>[] getList() {
		return mList;
	}


	public void setList( Map<String, String>[] mList) {
		this.mList = mList;
	}


	class ViewHodel {
		ImageView mIconImageView;
		TextView mTextView;
	}


	@Override
	public int getCount() {
		// A null array counts as zero rows, so the list stays empty instead of failing.
		return mList == null ? 0 : mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodel hodel = null;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = inflater.inflate(R.layout.home_page_list_view, null);
			hodel.mIconImageView = (ImageView) convertView
					.findViewById(R.id.mIconImageView);
			hodel.mTextView = (TextView) convertView
					.findViewById(R.id.mTextView);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		if (mList.length == 0){
			Log.e("jack", "无数据");
		}else{
		// The "tag_id" value must be a numeric drawable resource id, or Integer.valueOf throws
		// NumberFormatException.
		hodel.mIconImageView.setImageResource(Integer.valueOf(mList[position].get("tag_id")));
		hodel.mTextView.setText(mList[position].get("name"));
		}
		
		return convertView;
	}
}
