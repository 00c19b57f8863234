/*
 * Lists community requirement entries for tag argument "1" under request code 1310, with its own
 * cache key for offline viewing. onCreate calls getData, then binds a Community_EventAdp over data
 * and installs the pull callbacks. apiOnSuccess caches and parses each reply, then runs the
 * base-class handling only after the list has been updated. Unlike the two sibling screens,
 * onResume sends no request here, so the list loads only from getData and pull-to-refresh.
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

public class Community_InteractionAty extends BaseActivity implements
		View.OnClickListener {
	private ImageButton left_btn;// 后退按钮
	private TextView center_title;// 标题文字内容
	private String token;
	private String lng;
	private String lat;
	private LinearLayout listImage;
	/**
	 * Nothing here assigns false, so every successful reply takes the refresh branch.
	 */
	private boolean isRef = true; // 刷新记录变量
	/**
	 * Threshold for the non-refresh branch: fewer than 20 rows makes onScrollComplete receive 0.
	 */
	private int num = 20;
	private NetWorkRequest request = new NetWorkRequest(this);
	private CommunityEventsModle modle = new CommunityEventsModle();
	/**
	 * The adapter holds this reference. Each replacement list is handed over through
	 * adapter.setData.
	 */
	private ArrayList<RequirementModel> data = new ArrayList<RequirementModel>();
	private Community_EventAdp adapter;
	private AbPullToRefreshListView mcustomListView;
	private AbHttpItem abHttpItemR = new AbHttpItem(); // 自定义刷新控件
	private AbHttpItem abHttpItemS = new AbHttpItem(); // 自定义滚动控件

	private void InItTop() {
		ViewGroup top_layout = (ViewGroup) findViewById(R.id.community_top_layout);
		left_btn = (ImageButton) top_layout.findViewById(R.id.left_btn);
		center_title = (TextView) top_layout.findViewById(R.id.center_title);
		center_title.setText("小区互动");
		left_btn.setOnClickListener(this);
	}

	private void initView() {
		
		listImage = (LinearLayout) findViewById(R.id.listImage);
		mcustomListView = (AbPullToRefreshListView) findViewById(R.id.customListView);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communtiy_notice);
		InItTop();
		initView();
		BDLocation bdLocation = new BDLocation();
		lat = bdLocation.getLatitude() + "";
		lng = bdLocation.getLongitude() + "";
		getData();
		// Created after getData, so it wraps the list data holds at that point.
		adapter = new Community_EventAdp(data, this);
		mcustomListView.setAdapter(adapter);
		initListView();
	}

	@Override
	public void apiOnFailure(int code, String strMsg) {
		mcustomListView.onRefreshComplete();
		super.apiOnFailure(code, strMsg);
	}

	@Override
	public void apiOnSuccess(int code, String strMsg) {
		Gson gson = new Gson();
		switch (code) {
		case 1310:
			Log.e("anshuai", "我擦" + strMsg);
			mcustomListView.onRefreshComplete();// 出错时也结束刷新
			try {
				// Saved before parsing, so replies with errors or invalid JSON also overwrite the
				// offline copy.
				SettingUtils.getInstance(this).saveValue(
						"CommunityHuDongEventsListCookie", strMsg); // 缓存列表数据，供无网络时查看
				CommunityEventsParsing parsing = gson.fromJson(strMsg,
						CommunityEventsParsing.class);
				// A non-zero code ends in a toast, and the shown rows stay.
				if (parsing.getCode() == 0) {
					modle = parsing.getData();
					if(modle.getRequirementInfo().size()>0){
						listImage.setVisibility(View.GONE);
					}
					if (isRef) {
						data.clear();
						mcustomListView.onRefreshComplete();
						mcustomListView.onScrollComplete(1);
					} else {
						mcustomListView.onScrollComplete(parsing.getData()
								.getRequirementInfo().size() < num ? 0
								: 1);
					}
					data = modle.getRequirementInfo();
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast("错误:" + parsing.getCode());
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException ex) {
				Log.e("error", ex.toString());
			}
			break;
		default:
			break;
		}
		// Called after the switch, so the base handling sees the reply only once the list has been
		// updated.
		super.apiOnSuccess(code, strMsg);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	private void getData() {
		// An expired token skips loading, and token is left null.
		boolean iso = hasTokenOverdue(1310);// 检查TOKEN是否过期
		if (!iso) {
			token = SettingUtils.getInstance(this).getValue("access_token", "-1");// 获取保存在本地的access_token
			if (NetWorkHelpUtil.getInstance().hasNetWork(this) == true) {
				request.getRequirementDetailByTagId(1310, token, null,
						null,"1");
			} else {
				// The offline branch parses the cached reply without checking its code.
				String str = SettingUtils.getInstance(this).getValue(
						"CommunityHuDongEventsListCookie", null);
				if (str != null) {
					listImage.setVisibility(View.GONE);
					Gson gson = new Gson();
					try {
						CommunityEventsParsing parsing = gson.fromJson(str,
								CommunityEventsParsing.class);
						modle = parsing.getData();
						data = modle.getRequirementInfo();
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast("请联网后查看");
				}
			}
		}
	}

	// 定义初始化监听
	private void initListView() {
		abHttpItemR.callback = new AbHttpCallback() {
			@Override
			public void update() {

			}

			@Override
			public void get() {
				request.getRequirementDetailByTagId(1310, token,
						null, null,"1");
			}
		};

		abHttpItemS.callback = new AbHttpCallback() {
			@Override
			public void update() {

			}

			@Override
			public void get() {
				// Both conditions lead to onScrollComplete(0), so load-more never asks for a
				// second page.
				if (data.size() <= num) {
					mcustomListView.onScrollComplete(0);
				}
				if (data.size() > num) {
					int now = 0;
					now = now + num;

					mcustomListView.onScrollComplete(0);// 一次就返回了全部, 没有下一页
				}
			}
		};

		mcustomListView.setRefreshItem(abHttpItemR);
		mcustomListView.setScrollItem(abHttpItemS);
	}

	protected void onResume() {
		// No request is made here, so returning to this screen does not reload the list.
		super.onResume();
	}

}
