/*
 * Loads the user's created and joined groups on every resume and shows them under two headers in
 * one list. list is handed to the adapter when the adapter is built, so each response clears and
 * refills it in place. Tapping a group row opens the group client screen with that group, and the
 * add button in the first header opens group creation.
 */
package com.fennenor.group;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.GroupModel;
import com.fennenor.model.MyGroupModel;
import com.fennenor.myinterface.OnAddGroupBtnClickListener;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.MyGroupParsing;
import com.fennenor.util.SettingUtils;
import com.welvelix.client.GroupClientActivity;

import java.util.ArrayList;
import java.util.List;

/** 群组(首页tab): 我创建的和我加入的群组 */
public class MyGroupAty extends BaseActivity implements OnAddGroupBtnClickListener, AdapterView.OnItemClickListener {
	private NetWorkRequest request = new NetWorkRequest(this);
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Shares the list object above; assigning a new list to that field would leave the adapter
	 * showing the old one.
	 */
	private MyGroupAdp adapter = new MyGroupAdp(list, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group);
		ViewGroup top = (ViewGroup) findViewById(R.id.my_group_top_layout);
		((TextView) top.findViewById(R.id.center_title)).setText("群组");
		// INVISIBLE keeps the button's space, so the title stays in place.
		top.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		ListView lv = (ListView) findViewById(R.id.my_group_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		adapter.setOnAddGroupBtnClickListener(this);
	}

	// 回到这个页面时重新加载(创建, 退出或解散之后)
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		if (!hasTokenOverdue(1000130)) {
			request.getMyGroups(1000130, SettingUtils.getInstance(this).getValue("access_token", "-1"));
		}
	}

	/**
	 * Only the header at position 0 shows the button, so flag is not needed here.
	 */
	public void onClick(int flag) {
		startActivity(new Intent(this, CreatGroupActivity.class));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are Strings and open nothing.
		if (list.get(position) instanceof GroupModel) {
			startActivity(new Intent(this, GroupClientActivity.class).putExtra("GROUPMODEL", (GroupModel) list.get(position)));
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		try {
			MyGroupParsing parsing = new Gson().fromJson(strMsg, MyGroupParsing.class);
			if (parsing.getCode() != 0) {
				showShortToast("错误:" + parsing.getCode());
				return;
			}
			MyGroupModel m = parsing.getData();
			list.clear();
			// The created header must come first, because MyGroupAdp shows the add button only at
			// position 0. With 2 created groups and 1 joined group, the list is header, 2 groups,
			// header, 1 group: 5 items in all.
			list.add("我创建的群组");
			list.addAll(m.getCreateGroup());
			list.add("我加入的群组");
			list.addAll(m.getJoinGroup());
			adapter.notifyDataSetChanged();
		} catch (JsonParseException e) {
			Log.e("error", e.toString());
			showShortToast("网络有点问题");
		}
	}

	// token刷新后重新请求
	@Override
	public void apiOnSuccess(int key, String strMsg, int request) {
		getData();
	}
}
