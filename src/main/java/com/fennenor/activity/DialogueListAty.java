/*
 * Lists the people the user has chatted with, read from the local database, with each row showing
 * a nickname, the last-message time and an unread count; tapping a row opens that conversation.
 * rows is the one list behind the adapter, so load() refills it in place. load() runs on every
 * resume and on each broadcast received while the screen is in front. For each row with no stored
 * nickname it sends a user-information request, and apiOnSuccess writes the returned nickname into
 * the matching row.
 */
package com.fennenor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.Get_user_informationParsing2;
import com.fennenor.sql.DBdao;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.google.gson.Gson;
import com.ixvator.android.BaseActivity;
import com.jinlin.android.R;
import com.widget.dialogue.PersonDialogueAty;

import java.util.ArrayList;
import java.util.List;

/** 对话: 聊过的近邻, 最近的在前, 带未读数; 点一行打开和他的对话 */
public class DialogueListAty extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<String[]> rows = new ArrayList<String[]>();// jid, 昵称, 未读数, 最后时间
	private ArrayAdapter<String[]> adapter;
	private DBdao dao = new DBdao(this);
	// ChatService收到消息的广播: 刷新
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogue_list);
		// An ArrayAdapter built on a List keeps using that same list object, which is why load()
		// clears and refills rows instead of assigning a new list.
		adapter = new ArrayAdapter<String[]>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Line two joins the formatted last time with an unread suffix only when the count
				// is not "0"; for r[2] = "3" it appends "  3条未读".
				String[] r = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(r[1] == null ? "" : r[1]);
				((TextView) v.findViewById(android.R.id.text2)).setText(Utils.paserTimeTwteeNoMilliSed(Long.parseLong(r[3]))
						+ (r[2].equals("0") ? "" : "  " + r[2] + "条未读"));
				return v;
			}
		};
		ListView lv = (ListView) findViewById(R.id.dialogue_list);
		lv.setEmptyView(findViewById(R.id.dialogue_empty));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause so the pair stays balanced, since
		// unregistering a receiver that is not registered throws IllegalArgumentException. The
		// action string must match the one the sender broadcasts.
		registerReceiver(receiver, new IntentFilter("com.ljq.activity.CountService"));
		load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void load() {
		SettingUtils s = SettingUtils.getInstance(this);
		rows.clear();
		// Runs on each resume and each broadcast, so every row still missing a nickname sends
		// another request each time.
		rows.addAll(dao.getPersonList(s.getValue("user_id", "-1")));
		adapter.notifyDataSetChanged();
		// 只收到过消息的人没有存昵称: 向服务器要
		for (String[] r : rows)
			if (r[1] == null)
				new NetWorkRequest(this).obtain_User_Information(1301228, r[0], s.getValue("access_token", "-1"));
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Get_user_informationParsing2 p = new Gson().fromJson(strMsg, Get_user_informationParsing2.class);
		// Matches on user id so a reply fills only its own row; a reply with a nonzero code
		// changes nothing, and the list is still redrawn.
		for (String[] r : rows)
			if (p.getCode() == 0 && r[0].equals(p.getData().getUser_id()))
				r[1] = p.getData().getNickname();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] r = rows.get(position);
		// Clears the stored unread count before opening the chat, so the row shows no count when
		// onResume reloads on return.
		dao.clearNum(r[0]);
		startActivity(new Intent(this, PersonDialogueAty.class).putExtra("user_id", r[0]).putExtra("nick", r[1]));
	}
}
