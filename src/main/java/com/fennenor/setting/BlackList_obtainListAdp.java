/*
 * Shows each user record in a shared list as a row with a portrait, sex icon, nickname, age text
 * and a button. The adapter holds the list by reference, so its owner can swap the list through
 * setData and then call notifyDataSetChanged. A row's button passes that row's user id to whatever
 * BlackListen callback has been registered. If none is set, the click does nothing.
 */
package com.fennenor.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.Get_user_informationModle;
import com.fennenor.util.Utils;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;

/**
 * @Title: BlackList_obtainListAdp.java
 * @Description: 获取拉黑近邻的ListViewAdapter
 * 
 */

public class BlackList_obtainListAdp extends BaseAdapter {

	private Context mContext;
	private Intent mIntent;
	/**
	 * Backing list for getCount, getItem and getView. It must be non-null before the list view
	 * asks for rows, because getCount calls size on it directly.
	 */
	private ArrayList<Get_user_informationModle> data;

	public ArrayList<Get_user_informationModle> getData() {
		return data;
	}

	public void setData(ArrayList<Get_user_informationModle> data) {
		this.data = data;
	}

	public BlackList_obtainListAdp(Context mContext,
			ArrayList<Get_user_informationModle> data) {
		super();
		this.mContext = mContext;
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
		// The row id is just the position, so an id refers to a different user once the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row instead of reusing convertView, so every findViewById below
		// runs against this freshly built view.
		convertView = View.inflate(mContext, R.layout.black_listview_item, null);
		Button mbtn_cancel = (Button) convertView.findViewById(R.id.black_lv_item_check);
		SmartImageView mpic_portrait = (SmartImageView) convertView.findViewById(R.id.black_lv_item_pic);
		ImageView mpic_sex = (ImageView) convertView.findViewById(R.id.sex_img);
		TextView mtv_name = (TextView) convertView.findViewById(R.id.black_lv_item_name);
		TextView mtv_age = (TextView) convertView.findViewById(R.id.black_lv_item_sex);
		
		// 每一行的按钮使用本行的用户id
		final String itemUserId = data.get(position).getUser_id();
		
		// An age that Utils.IsNull reports as empty is passed as -1 to paserAge. Otherwise the
		// string must parse as an integer, or parseInt throws; for example "25" becomes 25.
		mtv_age.setText(Utils.paserAge(Utils.IsNull(data.get(position).getAge()) ? -1 : Integer.parseInt(data.get(position).getAge())));
		// The sex string is parsed with no null check, so it must hold an integer.
		mpic_sex.setImageResource(Utils.paserSexTopic(Integer.parseInt(data.get(position).getSex())));
		mtv_name.setText(data.get(position).getNickname());
		mpic_portrait.setImageUrl(data.get(position).getPhoto());
		mbtn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(blackListen!=null){
					// itemUserId was captured when this row was built, so the click reports this
					// row's user rather than whichever position was built last.
					blackListen.selete(itemUserId);
				}
			}
		});
		return convertView;
	}

	/**监听删除黑名单
	 * */
	public interface BlackListen {
		public void selete(String user_id);
	}

	/**
	 * Package-private callback that stays null until setBlackListen is called.
	 */
	BlackListen blackListen;

	public BlackListen getBlackListen() {
		return blackListen;
	}

	public void setBlackListen(BlackListen blackListen) {
		this.blackListen = blackListen;
	}

}
