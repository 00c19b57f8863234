/*
 * Shows a list of community mutual-benefit requirement entries fetched with request flag 1310, and
 * keeps the last good response for offline display. onCreate sets up the title bar and list, calls
 * getData, then attaches the adapter and the pull/scroll callbacks. onResume requests the list
 * again. Results come back through apiOnSuccess or apiOnFailure, which parse the JSON, swap the
 * shared data list into the adapter and end the refresh animation.
 */
package com.fennenor.homepage;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.CommunityEventsModle;
import com.fennenor.model.RequirementModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.CommunityEventsParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;

/**
 * 小区互惠列表
 */
public class Community_PreferentialAty extends BaseActivity implements
		View.OnClickListener {

	private ImageButton left_btn;
	private TextView center_title;

	private LinearLayout listImage;
	private NetWorkRequest request = new NetWorkRequest(this);
	private AbPullToRefreshListView mcustomListView;
	private Community_EventAdp adapter;

	/**
	 * Shared list shown by the adapter; a successful parse replaces the reference rather than the
	 * contents, so the adapter is handed each new list.
	 */
	private ArrayList<RequirementModel> data = new ArrayList<RequirementModel>();
	/**
	 * Page size used to decide whether more entries could follow.
	 */
	private int num = 20;
	/**
	 * Selects the refresh branch in apiOnSuccess; nothing shown here sets it to false.
	 */
	private boolean isRef = true;
	private CommunityEventsModle modle = new CommunityEventsModle();
	private AbHttpItem abHttpItemR = new AbHttpItem();
	private AbHttpItem abHttpItemS = new AbHttpItem();

	/**
	 * Access token read in getData; it is also reused by the refresh callback and onResume.
	 */
	private String token;

	/**
	 * 初始化顶部组件
	 */
	private void InItTop() {
		ViewGroup vg_ly = (ViewGroup) this
				.findViewById(R.id.community_top_layout);
		left_btn = (ImageButton) vg_ly.findViewById(R.id.left_btn);
		center_title = (TextView) vg_ly.findViewById(R.id.center_title);
		center_title.setText("小区互惠");
		left_btn.setOnClickListener(this);

	}

	private void initView() {
		listImage = (LinearLayout) findViewById(R.id.listImage);
		mcustomListView = (AbPullToRefreshListView) findViewById(R.id.customListView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communtiy_notice);
		InItTop();
		initView();
		BDLocation location = new BDLocation();
		lat = String.valueOf(location.getLatitude());
		lng = String.valueOf(location.getLongitude());
		// Runs before the adapter is created on the next line.
		getData();
		adapter = new Community_EventAdp(data, Community_PreferentialAty.this);
		mcustomListView.setAdapter(adapter);
		initListView();// 控制滑动事件
	}

	private String lat;
	private String lng;

	@Override
	public void apiOnFailure(int flag, String strMsg) {
		showShortToast("网络有点问题");
		mcustomListView.onRefreshComplete();
		super.apiOnFailure(flag, strMsg);
	}

	@Override
	public void apiOnSuccess(int flag, String strMsg) {
		Gson gson = new Gson();
		switch (flag) {

		case 1310:// 互惠
			Log.e("devtag", "我擦互惠" + strMsg);
			
			// Called before parsing, so the animation stops even if the JSON is bad.
			mcustomListView.onRefreshComplete();// 出错时也结束刷新
			try {
				// The raw response is stored before it is parsed; getData reads it back when there
				// is no network.
				SettingUtils.getInstance(this).saveValue("CommunityHuHuiEventsListCookie",strMsg);
				CommunityEventsParsing parsing = gson.fromJson(strMsg,
						CommunityEventsParsing.class);
				// Code 0 means success; any other code is shown in a toast and the list is left
				// unchanged.
				if (parsing.getCode() == 0) {
					modle = parsing.getData();
					// The empty-list placeholder is hidden only when at least one entry arrives.
					if (modle.getRequirementInfo().size() > 0) {
						listImage.setVisibility(View.GONE);

					}
					if (isRef) {
						data.clear();
						mcustomListView.onRefreshComplete();
						mcustomListView.onScrollComplete(1);
					} else {
						// Passing 0 signals that no further page exists. For example, 12 entries
						// with num 20 gives 0, and 20 entries gives 1.
						mcustomListView.onScrollComplete(parsing.getData().getRequirementInfo().size() < num ? 0
								: 1);
					}
					data = modle.getRequirementInfo();
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast("错误:" + parsing.getCode());
				}

			} catch (NullPointerException e) {
				// A null from the parser or from getData lands here, and the list keeps its
				// previous contents.
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;
		}
		super.apiOnSuccess(flag, strMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:// 返回
			finish();
			break;
		}
	}

	private void getData() {
		// A request is made only when the token for flag 1310 is not overdue.
		boolean iso = hasTokenOverdue(1310);
		if (!iso) {
			// Falls back to "-1" when no token has been saved.
			token = SettingUtils.getInstance(this).getValue("access_token",
					"-1");
			if(NetWorkHelpUtil.getInstance().hasNetWork(this)){
			request.getRequirementDetailByTagId(1310, token, null, null, "4");}else{
				// 无网络时显示缓存的列表
				String strMsg = SettingUtils.getInstance(this).getValue("CommunityHuHuiEventsListCookie",null);
				// The cached value is null until one successful response for flag 1310 has been
				// stored.
				if(strMsg!=null){
					listImage.setVisibility(View.GONE);
					Gson gson = new Gson();
					try {
						CommunityEventsParsing parsing = gson.fromJson(strMsg,
								CommunityEventsParsing.class);
						modle = parsing.getData();
						data = modle.getRequirementInfo();
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					showShortToast("请联网后查看");
				}
				
			}
		}
	}

	private void initListView() {
		abHttpItemR.callback = new AbHttpCallback() {
			public void update() {

			}

			public void get() {

				// Pull-to-refresh sends the same request as the first load, with tag argument "4".
				request.getRequirementDetailByTagId(1310, token, null, null, "4");
			}
		};

		abHttpItemS.callback = new AbHttpCallback() {
			public void update() {

			}

			public void get() {
				// Each branch ends paging with 0, because the whole list comes back in a single
				// response.
				if (data.size() <= num) {
					mcustomListView.onScrollComplete(0);
				}
				if (data.size() > num) {
					int number = 0;
					number += num;
					mcustomListView.onScrollComplete(0);// 一次就返回了全部, 没有下一页
				}

			}
		};

		mcustomListView.setRefreshItem(abHttpItemR);
		mcustomListView.setScrollItem(abHttpItemS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so the list is fetched again with
		// the current token.
		request.getRequirementDetailByTagId(1310, token, null, null, "4");
	}

}
