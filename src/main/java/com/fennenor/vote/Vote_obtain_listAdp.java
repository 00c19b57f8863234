/*
 * Binds each VoteObtainModel in a caller-supplied list to a row showing the title, nickname and
 * participant count, with an image that the photos field shows or hides. The adapter stores the
 * caller's list reference, not a copy, so the activity can change that list and then call
 * notifyDataSetChanged. setData only swaps the reference. Tapping a row opens Vote_detailAty with
 * that item's id and nickname.
 */
package com.fennenor.vote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.VoteObtainModel;

import java.util.ArrayList;

/**
 * 投票列表适配器
 */
public class Vote_obtain_listAdp extends BaseAdapter {

	private Context context;
	private ArrayList<VoteObtainModel> data;
	
	
	public Vote_obtain_listAdp(Context context, ArrayList<VoteObtainModel> data) {
		super();
		this.context = context;
		this.data = data;
		
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public ArrayList<VoteObtainModel> getData() {
		return data;
	}

	public void setData(ArrayList<VoteObtainModel> data) {
		this.data = data;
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
		
		// A fresh row is inflated on every call, so each row's click listener captures only its
		// own position.
		View view = View.inflate(context, R.layout.vote_obtain_list_item, null);
		
		TextView mtv_title 		= (TextView) view.findViewById(R.id.vote_item_title);
		TextView mtv_initiate 	= (TextView) view.findViewById(R.id.vote_item_initiate);
		TextView mtv_participate = (TextView) view.findViewById(R.id.vote_item_participate);
		ImageView ming_pic = (ImageView)view.findViewById(R.id.vote_item_img);
		
		mtv_title.setText(data.get(position).getHeader());
		// Concatenating with an empty string turns the nickname into text, so a null nickname is
		// shown as the word null.
		mtv_initiate.setText(data.get(position).getNickname() + "");
		// A count of 12 displays as 12人.
		mtv_participate.setText(data.get(position).getVoteUserNum() + "人");
		
		if(data.get(position).getPhotos()==null){
			ming_pic.setVisibility(View.GONE);
		}else{
			// The image stays visible only when the last photo entry is not the literal text null.
			if(data.get(position).getPhotos().get(data.get(position).getPhotos().size()-1).equals("null")){
				ming_pic.setVisibility(View.GONE);
			}else{
				ming_pic.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		view.setOnClickListener(new View.OnClickListener() {  //点击对意见进行投票
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Vote_detailAty.class);
				intent.putExtra("id", data.get(position).getId());
				intent.putExtra("nickname", data.get(position).getNickname());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
}
