/*
 * Lists the neighbors the signed-in user follows in a pull-to-refresh list. onCreate binds the top
 * bar, builds the adapter over the shared list, calls getData and then wires the refresh and
 * scroll callbacks. getData can use the adapter, so initView must run before it. Every request
 * uses key 1000123, and its reply lands in apiOnSuccess, which caches the raw JSON under
 * "FocusNeightborListCookie" and rebuilds the list. Without a network, getData replays that cache
 * instead.
 */
package com.fennenor.neighborhood;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.FocusNeightborModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.FocusNeightborParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/***
 * 关注的近邻列表页面
 **/
public class Focus_neightborListAty extends BaseActivity implements
		View.OnClickListener {

	private String token;
	private NetWorkRequest request = new NetWorkRequest(Focus_neightborListAty.this);

	private ImageButton left_btn;
	private TextView center_title;
	private AbPullToRefreshListView listview;
	/**
	 * Page size, matching the "20" sent with each request; the scroll callback compares the loaded
	 * count against it.
	 */
	private int num = 20;
	/**
	 * While true, a successful reply replaces the list contents instead of appending to them.
	 */
	private boolean isRef = true;

	private FocusNeightborListAdapter adapter;

	private List<FocusNeightborModel> list = new ArrayList<FocusNeightborModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_neightborlist);
		InItTop();
		initView();
		getData();
		initListView();

	}

	private void InItTop() {
		ViewGroup group = (ViewGroup) findViewById(R.id.focus_neightborlist_top);
		left_btn = (ImageButton) group.findViewById(R.id.left_btn);
		center_title = (TextView) group.findViewById(R.id.center_title);

		left_btn.setOnClickListener(this);
		center_title.setText("关注的近邻");

	}

	private void initView() {
		listview = (AbPullToRefreshListView) findViewById(R.id.lv);
		if (list != null) {
			adapter = new FocusNeightborListAdapter(this, this.list);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void getData() {
		// The request goes out only when hasTokenOverdue returns false for this key; the token
		// read here is reused by the refresh callback and onResume.
		boolean isover = hasTokenOverdue(1000123);
		if (!isover) {
			token = SettingUtils.getInstance(this)
					.getValue("access_token", "-1");
			if (NetWorkHelpUtil.getInstance().hasNetWork(this)) {
				request.getFocusFriendsList(
						1000123, this.token, null, "20");
			} else {
				// offline: show the last cached response
				String strMsg = SettingUtils.getInstance(this).getValue(
						"FocusNeightborListCookie", null);
				if (strMsg != null) {
					dismissEmptyDataMsg();
					Gson gson = new Gson();
					FocusNeightborParsing parsing = gson.fromJson(strMsg,
							FocusNeightborParsing.class);
					// Cached items are appended to whatever the list already holds.
					list.addAll(parsing.getData());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast("请联网后查看");
				}
			}
		}

	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Gson gson = new Gson();
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case 1000123:
			try {
				FocusNeightborParsing parsing = gson.fromJson(strMsg,
						FocusNeightborParsing.class);
				// Only replies with a non-null data list are cached, so a data-less reply never
				// overwrites the last stored copy.
				if (parsing.getData() != null) {
					SettingUtils.getInstance(this).saveValue(
							"FocusNeightborListCookie", strMsg);
					dismissEmptyDataMsg();
					if (isRef) {
						list.clear();
						listview.onRefreshComplete();
						listview.onScrollComplete(1);
					} else {
						listview.onScrollComplete(parsing.getData().size() < num ? 0
								: 1);
					}
					list.addAll(parsing.getData());
					adapter.setList(list);
					adapter.notifyDataSetChanged();

				}
				// Runs whether or not data was present; a reply with an empty data array clears
				// the list above and so ends here with the empty message.
				if (adapter.getCount() == 0) {
					showEmptyDataMsg("没有任何关注的近邻哦");
				}
			} catch (NullPointerException e) {
				// Parse and null-pointer failures are only logged, and no message is shown to the
				// user.
				Log.e("devlog", e.toString());
			} catch (JsonParseException e) {
				e.printStackTrace();
				Log.e("devlog", e.toString());
			}
			break;

		default:
			break;
		}

	}

	private AbHttpItem abHttpItemR = new AbHttpItem();
	private AbHttpItem abHttpItemS = new AbHttpItem();

	private void initListView() {
		abHttpItemR.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}

			@Override
			public void get() {
				// Pull-to-refresh issues the same first-page request, and the reply comes back
				// through apiOnSuccess.
				request.getFocusFriendsList(
						1000123, token, null, "20");
			}
		};

		abHttpItemS.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}

			@Override
			public void get() {
				// Loading more never requests a new page. With 12 items loaded the scroll ends
				// with 0, with more than 20 it ends with 1, and at exactly 20 neither call is
				// made.
				if (list.size() < num) {
					listview.onScrollComplete(0);
					return;
				}
				if (list.size() > num) {
					listview.onScrollComplete(1);
				}
			}
		};
		listview.setRefreshItem(abHttpItemR);
		listview.setScrollItem(abHttpItemS);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on each return to the screen, refetching the list; because isRef
		// clears the list first, repeated replies do not duplicate entries.
		request.getFocusFriendsList(1000123, this.token, null, "20");

	}
}
