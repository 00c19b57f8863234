/*
 * Shows the community notice list: a network request keyed 1102 fetches the notices, and when
 * there is no network the last cached JSON response fills the list instead. onCreate builds the
 * title bar and list, loads data, and then registers the pull-to-refresh and scroll-to-load
 * callbacks. Responses return through apiOnSuccess and apiOnFailure, where Gson parses them into
 * the shared list that the adapter renders. onResume sends the same request again, so the list is
 * reloaded whenever the screen becomes visible.
 */
package com.fennenor.community;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.CommunityObtainModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.CommunityObtainParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;

/**
 * 获取小区公告的列表
 *
 */
public class Community_obtain_listAty extends BaseActivity implements View.OnClickListener {
	private LinearLayout listImage;// 初始化界面的图片
	private AbPullToRefreshListView listview;// 刷新加载更多
	/**
	 * Threshold for the scroll-to-load callback: fewer loaded notices than this tells the list
	 * view that nothing more can be loaded.
	 */
	private int num = 20;// 条数
	/**
	 * The adapter receives this same instance, so every clear or addAll here is shown once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<CommunityObtainModel> list = new ArrayList<CommunityObtainModel>();
	/**
	 * In apiOnSuccess, chooses between replacing the list (refresh) and appending to it (load
	 * more).
	 */
	private boolean isRef = true;//首次加载
	private int offset = 0;
	/**
	 * Page size compared with the number of items a load-more response returned.
	 */
	private int count = 20;
	private Community_obtain_listAdp adapter;

	private ImageButton left_btn, right_btn;
	private Intent mIntent;
	private TextView center_title;
	private AbHttpItem abHttpItemR = new AbHttpItem();//下拉刷新
	private AbHttpItem abHttpItemS = new AbHttpItem();//上拉加载

	/**
	 * Both title buttons route to onClick; the right one is made visible with an add icon.
	 */
	private void InItTop() {
		ViewGroup ly_title = (ViewGroup) this
				.findViewById(R.id.community_top_layout);
		left_btn = (ImageButton) ly_title.findViewById(R.id.left_btn);
		center_title = (TextView) ly_title.findViewById(R.id.center_title);
		right_btn = (ImageButton) ly_title.findViewById(R.id.right_btn);
		center_title.setText("小区公告");
		right_btn.setVisibility(ViewGroup.VISIBLE);
		right_btn.setImageResource(R.drawable.btn_add);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}

	private void initView() {
		listImage = (LinearLayout) findViewById(R.id.listImage);
		listview = (AbPullToRefreshListView) findViewById(R.id.customListView);
		adapter = new Community_obtain_listAdp(Community_obtain_listAty.this,list);
		listview.setAdapter(adapter);
		listImage.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communtiy_notice);
		InItTop();
		initView();
		// getData must run after initView because its offline branch fills the adapter created
		// there.
		getData();
		initListView();
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		// A fetch happens only when hasTokenOverdue returns false for this request key.
		boolean iso = hasTokenOverdue(1102);
		if (iso == false) {
			NetWorkRequest request = new NetWorkRequest(this);
			// Falls back to the string "-1" when no token is stored.
			String token = SettingUtils.getInstance(Community_obtain_listAty.this).getValue("access_token", "-1");

			if (NetWorkHelpUtil.getInstance().hasNetWork(this))
			{
                // Requests from offset "0"; the reply comes back in apiOnSuccess under key 1102.
                request.obtainCommunityNoticeListNo(1102, token,"0");
			} else {
				// 无网络时使用缓存的数据
				String strMsg = SettingUtils.getInstance(this).getValue("CommunityListCookie", null);
				// The cache holds the last successful response whose data was non-null; its items
				// are appended to the list without contacting the server.
				if (strMsg != null) {
					Gson gson = new Gson();
					CommunityObtainParsing parsing = gson.fromJson(strMsg,CommunityObtainParsing.class);
					list.addAll(parsing.getData());
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, "请联网后查看", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void apiOnFailure(int key, String strMsg) {
		// Stops the refresh indicator for any failed request, whatever its key.
		listview.onRefreshComplete();
		showShortToast("网络有点问题");
	};

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		switch (key) {

		case 1102:
			Log.i("zhangsan", "获取小区公告列表的json" + strMsg);
			try {
				CommunityObtainParsing parsing = gson.fromJson(strMsg,CommunityObtainParsing.class);
				if (parsing.getData() != null) // 缓存能读出列表的应答
					SettingUtils.getInstance(this).saveValue("CommunityListCookie", strMsg);
				// Code 0 means the list was returned; any other code is treated as no notices.
				if (parsing.getCode() == 0) {
					dismissEmptyDataMsg();
					if(isRef){
						// Refresh replaces the old rows, so the list is cleared before the new
						// items are added below.
						list.clear();
						listview.onRefreshComplete();
						listview.onScrollComplete(1);
					} else {
						// For example, with count 20, a reply of 12 items gives 0 (no further
						// pages) and a reply of 20 gives 1.
						int isSuccess = parsing.getData().size()< this.count ? 0 : 1;
						listview.onScrollComplete(isSuccess);
					}
						 // If data is null at this point, a NullPointerException is thrown, and
						 // the catch below only logs it.
						 list.addAll(parsing.getData());
						 adapter.setData(list);
						 adapter.notifyDataSetChanged();
				} else {
					listview.onRefreshComplete();
					// The list is emptied before the count check, so the empty message appears
					// whenever the code is nonzero.
					list.clear();// 删掉最后一条后, 列表里不留旧行
					adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        showEmptyDataMsg("没有任何小区公告哦");
                    }
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			}  catch (JsonParseException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Opens the screen for creating a notice; onResume reloads the list when the user
			// returns.
			mIntent = new Intent(this, Community_ctreat_noticeAty.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 上拉加载下拉刷新接口
	 */
	private void initListView() {
		abHttpItemR.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}
			@Override
			public void get() {
                // A refresh sends the same offset-0 request, so its result replaces the list
                // through the isRef branch.
                NetWorkRequest request = new NetWorkRequest(Community_obtain_listAty.this);
                String token = SettingUtils.getInstance(Community_obtain_listAty.this).getValue("access_token", "-1");
                request.obtainCommunityNoticeListNo(1102, token,"0");
			}
		};

		abHttpItemS.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}
			@Override
			public void get() {
                // Load-more sends no request and only reports from the list size: 15 items with
                // num 20 gives 0, and 20 or more gives 1.
                if (list.size() < num) {
                    listview.onScrollComplete(0);
                }
                if(list.size() >= num) {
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
		// Also runs right after onCreate, so on first launch this request follows the one sent
		// from getData.
		NetWorkRequest request = new NetWorkRequest(this);
		String token = SettingUtils.getInstance(Community_obtain_listAty.this).getValue("access_token", "-1");
        request.obtainCommunityNoticeListNo(1102, token,"0");
	}
}
