/*
 * Screen listing blacklisted users. On create it sets up the title bar and attaches an adapter to
 * the pull-to-refresh list. If hasTokenOverdue reports the token usable, it then requests the list
 * as transaction 1301. Responses arrive in apiOnSuccess, keyed by transaction id: 1301 replaces
 * the shown list, and 1308, sent when a row's button is pressed, loads the returned data into the
 * adapter. The refresh gesture reissues the 1301 request, while isRef and count are the paging
 * state the 1301 handler reads.
 */
package com.fennenor.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.Get_user_informationModle;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.Get_user_informationParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;

/**
 * @Description: 获取邻名单
 * 
 */

public class Blacklist_obtainListAty extends BaseActivity
		implements View.OnClickListener {
	private ArrayList<Get_user_informationModle> list = new ArrayList<Get_user_informationModle>();
	private BlackList_obtainListAdp adapter;
	private LinearLayout listImage;
	private AbPullToRefreshListView listview;
	private ImageButton mbtn_black_back;
	private TextView center_title;
	
	/**
	 * When true, apiOnSuccess takes the refresh branch for a 1301 response; when false, it takes
	 * the load-more branch.
	 */
	private boolean isRef = true;
	private int offset = 0;
	/**
	 * Page size sent with each 1301 request. A load-more result is compared against it to decide
	 * whether more rows remain.
	 */
	private int count = 20;
	
	/**
	 * Built with this activity as its context. The transaction ids passed to its calls (1301,
	 * 1308) are the keys that apiOnSuccess switches on.
	 */
	private NetWorkRequest request = new NetWorkRequest(this);
	// 刷新和加载的事件
	private AbHttpItem abHttpItemR = new AbHttpItem();
	/**
	 * Given to setScrollItem in initListView; its callbacks are left empty.
	 */
	private AbHttpItem abHttpItemS = new AbHttpItem();
	
	private void InItTop() {
		ViewGroup group = (ViewGroup) findViewById(R.id.blacklist_layout_title_bar);
		mbtn_black_back = (ImageButton) group.findViewById(R.id.left_btn);
		center_title = (TextView) group.findViewById(R.id.center_title);
		mbtn_black_back.setOnClickListener(this);
		center_title.setText("拉黑的近邻");
	}
	
	private void initView() {
		listImage = (LinearLayout) findViewById(R.id.listImage);
		listview = (AbPullToRefreshListView) findViewById(R.id.black_listview);
		// list is initialized at its declaration, so this check passes at startup and the adapter
		// shares that same list object.
		if (list != null) {
			adapter = new BlackList_obtainListAdp(this, list);
			listview.setAdapter(adapter);
			adapter.setBlackListen(new BlackList_obtainListAdp.BlackListen() {
				
				@Override
				public void selete(String user_id) {
					// hasTokenOverdue is given the transaction id. Only when it returns false is
					// the request sent, using the stored token, which defaults to "-1" if absent.
					boolean iso=hasTokenOverdue(1308);
					if(!iso){
						String token=SettingUtils.getInstance(Blacklist_obtainListAty.this).getValue("access_token", "-1");
						request.operating_Blacklist(1308,token, "0", user_id);
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_list);
		InItTop();
		initView();
		// Must run after initView, because it calls setRefreshItem and setScrollItem on listview,
		// which initView assigns.
		initListView();
		
		//获取用户信息
		boolean iso=hasTokenOverdue(1301);
		if(!iso){
			String token=SettingUtils.getInstance(Blacklist_obtainListAty.this).getValue("access_token", "-1");
			request.getBlackList(1301, token,String.valueOf(count));
		}
	
	}

	/** 失败的回调用 */
	@Override
	public void apiOnFailure(int transactionId, String strMsg) {
		// The toast is shown before delegating to the base class handler.
		showShortToast("网络有点问题");
		super.apiOnFailure(transactionId, strMsg);
	}

	/**
	 * json解析，切包括读取成功和取消拉黑成功
	 */
	@Override
	public void apiOnSuccess(int transactionId, String strMsg) {
		Gson gson = new Gson();
		switch (transactionId) {
		case 1301:
			Log.i("debug_tag", "黑名单:" + strMsg);
			try{
				Get_user_informationParsing parsing = gson.fromJson(strMsg,Get_user_informationParsing.class);
				// Code 0 means success. Any other code shows the data as a toast instead of
				// updating the list.
				if (parsing.getCode() == 0) {
					int size = parsing.getData().size();
					// The empty-state view listImage is hidden only when rows arrive; an empty
					// result leaves its visibility as it was.
					if (size > 0) {
						listImage.setVisibility(View.GONE);
					}
					if (isRef) {
						// Clearing empties the list object the adapter currently holds, before the
						// field is pointed at the new data below.
						list.clear();
						listview.onRefreshComplete();
						listview.onScrollComplete(1);// 底部有数据
					} else {
						// With count 20, a page of 20 rows reports more data below (1), while a
						// page of 12 reports none (0).
						if (parsing.getData().size() >= count) {
							listview.onScrollComplete(1); // 底部有数据
						} else {
							listview.onScrollComplete(0); // 底部没有数据
						}
					}
					// The field now points at the parsed list and the adapter is switched to it,
					// so the next refresh clears this new list.
					list = parsing.getData();
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(parsing.getData().toString());
				}
			}catch(NullPointerException e){
				// A null field, for example getData returning null, or malformed JSON is only
				// logged here, leaving the screen as it was.
				Log.e("error", e.toString());
			}catch(JsonParseException e){
				Log.e("error", e.toString());
			}
			break;
		case 1308:
			Get_user_informationParsing info=gson.fromJson(strMsg, Get_user_informationParsing.class);
			Log.i("debug_tag", "操作黑名单" + info.getCode());
			
			// On success the adapter is pointed at the data returned with the operation response,
			// while the list field keeps the previous list.
			if(info.getCode()==0){
				listview.onRefreshComplete();
				adapter.setData(info.getData());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	/**
	 * @Title: initListView
	 * @Description: listview刷新初始化
	 */
	
	private void initListView() {
		// Pull-to-refresh sends the same first-page request as onCreate, with the stored token but
		// without calling hasTokenOverdue.
		abHttpItemR.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}
			@Override
			public void get() {
				String token = SettingUtils.getInstance(Blacklist_obtainListAty.this).getValue("access_token", "-1");
				request.getBlackList(1301, token,String.valueOf(count));
			}
		};
		abHttpItemS.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}
			@Override
			public void get() {
			}
		};
		listview.setRefreshItem(abHttpItemR);
		listview.setScrollItem(abHttpItemS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

}
