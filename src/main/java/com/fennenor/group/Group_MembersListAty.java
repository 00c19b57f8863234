/*
 * Shows the members of the group passed in as the GROUPMODEL extra; tapping a member opens that
 * member's detail page, and an invite button opens the invite screen with the same group. getData
 * sends the member request under key 1000125 unless hasTokenOverdue returns true, and the
 * three-argument apiOnSuccess then calls getData again. A successful response replaces list, and
 * the adapter reads the list field on every call, so the new members show after
 * notifyDataSetChanged.
 */
package com.fennenor.group;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.GroupModel;
import com.fennenor.model.Group_MemberModelTwo;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.Group_MemberPasing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;

/** 群成员 */
public class Group_MembersListAty extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Read from the intent in onCreate; getData uses its id, so the extra must be present.
	 */
	private GroupModel model;
	private NetWorkRequest request = new NetWorkRequest(this);
	private ArrayList<Group_MemberModelTwo> list = new ArrayList<Group_MemberModelTwo>();
	/**
	 * The anonymous adapter reads the outer list field on every call, so assigning a new list to
	 * that field is enough to change what it shows.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// 头像 + 昵称
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(Group_MembersListAty.this, R.layout.neighbor_comm_listview_item, null);
			((SmartImageView) convertView.findViewById(R.id.nerbor_pic)).setImageUrl(list.get(position).getPhoto());
			((TextView) convertView.findViewById(R.id.nerbor_name)).setText(list.get(position).getNickname());
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_members_list);
		model = (GroupModel) getIntent().getSerializableExtra("GROUPMODEL");
		ViewGroup group = (ViewGroup) findViewById(R.id.group_members_top_layout);
		((TextView) group.findViewById(R.id.center_title)).setText("群成员");
		group.findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.group_members_invite).setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.group_members_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		if (!hasTokenOverdue(1000125)) {
			// The screen is locked only when a request is actually sent.
			lockScreen("");
			request.obtainGroupMessage(1000125, SettingUtils.getInstance(this).getValue("access_token", "-1"), model.getId());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the invite button have this listener, so any other id is the
		// invite button.
		if (v.getId() == R.id.left_btn) {
			finish();
		} else {
			// 邀请近邻
			Intent intent = new Intent(this, Group_Invite_NeighborListAty.class);
			intent.putExtra("GROUPMODEL", model);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NeighborCommDetailsAty.class);
		intent.putExtra("user_id", list.get(position).getUser_id());
		startActivity(intent);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		try {
			// A null parse result or data object raises NullPointerException below, and malformed
			// JSON raises JsonParseException; both are only logged, and the member list stays as
			// it was.
			Group_MemberPasing parsing = new Gson().fromJson(strMsg, Group_MemberPasing.class);
			// A nonzero code keeps the old member list and shows the code in a toast.
			if (parsing.getCode() == 0) {
				list = parsing.getData().getUserList();
				adapter.notifyDataSetChanged();
			} else {
				showShortToast("错误:" + parsing.getCode());
			}
		} catch (NullPointerException e) {
			Log.e("error", e.toString());
		} catch (JsonParseException e) {
			Log.e("error", e.toString());
		}
	}

	// token刷新后重新请求
	@Override
	public void apiOnSuccess(int key, String strMsg, int request) {
		getData();
	}
}
