/*
 * Runs the vote list screen, a header with back and create buttons over a pull-to-refresh list fed
 * by request key 1204 in pages of 20. The first page is fetched on create, or read from a cached
 * JSON copy when offline, and again on every resume and on each pull-down. Scrolling to the end
 * fetches the page before the last shown item's id. Every response returns through apiOnSuccess,
 * where the shared isRef flag, set by whichever code issued the request, decides whether the page
 * replaces or extends the list.
 */
package com.fennenor.vote;

import android.content.Intent;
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
import com.fennenor.model.VoteObtainModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.VoteObtainParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;

/**
 * 投票列表页
 */
public class Vote_obtain_listAty extends BaseActivity implements View.OnClickListener {

	private ImageButton left_btn,right_btn;
	private TextView center_title;
	private Vote_obtain_listAdp adapter;
	private AbPullToRefreshListView listview;
	/**
	 * Load-more threshold: with fewer than 20 rows, the first page was short, so no further page
	 * is requested.
	 */
	private int num = 20;
	private ArrayList<VoteObtainModel> list = new ArrayList<VoteObtainModel>();
	private NetWorkRequest request = new NetWorkRequest(this);
	
	/**
	 * True when the pending 1204 request is a first-page load whose result replaces the list;
	 * false for a next-page load that appends.
	 */
	private boolean isRef = true;
	private String token;
	private int offset = 0;
	/**
	 * Page size compared against a next-page response; a shorter page means the end was reached.
	 */
	private int count = 20;
	
	private AbHttpItem abHttpItemR = new AbHttpItem();
	private AbHttpItem abHttpItemS = new AbHttpItem();
	
	/**
	 * 初始化顶部
	 */
	private void InItTop(){
		ViewGroup layout = (ViewGroup) findViewById(R.id.vote_list_top_layout);
		left_btn 	= (ImageButton)layout.findViewById(R.id.left_btn);
		center_title= (TextView) 	  layout.findViewById(R.id.center_title);
		right_btn 	= (ImageButton)layout.findViewById(R.id.right_btn);
		
		center_title.setText("投票意见");
		right_btn.setImageResource(R.drawable.btn_add);
		right_btn.setVisibility(View.VISIBLE);
		 
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		
	}
	
	private void initView(){
		listview = (AbPullToRefreshListView) findViewById(R.id.vote_option_listview);
		if (list != null) {
			adapter = new Vote_obtain_listAdp(this, list);
			listview.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_opinion);
		
		InItTop();
		initView();
		getData();
		initListView();
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn: 
			startActivity(new Intent(this, Create_voteAty.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * API网络请求失败
	 * @param key 请求的标识
	 * @param strMsg 提示信息
	 */
	public void apiOnFailure(int key, String strMsg) {
		// Both indicators are stopped because the failure may belong to either a refresh or a
		// load-more request; 1 matches the value the success path passes for a full page.
		listview.onRefreshComplete();
		listview.onScrollComplete(1);
		showShortToast("网络有点问题");
	}
   
	@Override
	public void apiOnSuccess(int key, String strMsg) { 
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		switch (key) { 
		case 1204:  //投票列表
			Log.e("VoteList", "投票列表JSON"+strMsg);
			try {
				VoteObtainParsing parsing = gson.fromJson(strMsg, VoteObtainParsing.class);
				// Only a first-page response with data is cached under VoteListCookie, which
				// getData reads back when offline.
				if (isRef && parsing.getData() != null) // 缓存能读出列表的第一页
					SettingUtils.getInstance(this).saveValue("VoteListCookie", strMsg);
				if (parsing.getCode() == 0) {
					dismissEmptyDataMsg();
					if (isRef) {
						list.clear();
						listview.onRefreshComplete();
						listview.onScrollComplete(1);
					} else {
						// A next page of 12 rows, below 20, passes 0 to end loading; a full page
						// of 20 passes 1.
						listview.onScrollComplete(parsing.getData().size() < count ? 0 : 1);
					}
					list.addAll(parsing.getData()); 
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}else if (!isRef) {
					listview.onScrollComplete(0);// 没有下一页: 留着已有的行
				}else {
					listview.onRefreshComplete();
					list.clear();// 删掉最后一个后列表为空: 不留旧行
					adapter.notifyDataSetChanged();
					if(adapter.getCount()==0){
						showEmptyDataMsg("没有任何小区投票哦");
					}
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				e.printStackTrace();
				Log.e("error",e.toString());
			} 
			break;
		case 1:
			Log.e("VoteNet", strMsg);
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg, int request) {

	}
	
	private void initListView() {
		abHttpItemR.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}

			@Override
			public void get() {
				// Pull-down always reloads from offset 0 and marks the response as a replacement.
				isRef = true;
				token = SettingUtils.getInstance(Vote_obtain_listAty.this).getValue("access_token", "-1");
				request.obtainVoteList(1204,token,"20","0");
			}
		};
		abHttpItemS.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}

			@Override
			public void get() {
				if(list.size()<num){
					listview.onScrollComplete(0);
				}
				if(list.size()>=num){
					isRef = false;// 下一页: 最后一条之前的
					token = SettingUtils.getInstance(Vote_obtain_listAty.this).getValue("access_token", "-1");
					// The last row's id is sent as the cursor, so the request asks for the 20
					// items before that id.
					request.obtainVoteList(1204,token,"20",list.get(list.size() - 1).getId());
				}
			}
		};
		listview.setRefreshItem(abHttpItemR);
		listview.setScrollItem(abHttpItemS);
	} 
	/**
	 * 获取  本地数据和网络数据  判断   token是否过期
	 */
	private void getData() {  
		// When hasTokenOverdue(1204) returns true, nothing is loaded.
		boolean iso = super.hasTokenOverdue(1204);
		if(iso) 
			return;
		NetWorkRequest request = new NetWorkRequest(this);
		String token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		// Online, the response reaches apiOnSuccess with isRef still true from its initial value,
		// so it replaces the list.
		if(NetWorkHelpUtil.getInstance().hasNetWork(this)){
			request.obtainVoteList(1204,token,"20","0");
		}else {	
			String strMsg = SettingUtils.getInstance(this).getValue("VoteListCookie", null);
			
			if (strMsg!=null) {
				
				Gson gson = new Gson();  
				// Offline, the cached first page is shown without checking its code and is
				// appended to whatever the list holds.
				VoteObtainParsing parsing = gson.fromJson(strMsg, VoteObtainParsing.class);
				
				list.addAll(parsing.getData()); 
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}else {
				showShortToast("请联网后查看");
			}
		} 
	} 
	 
	@Override
	protected void onResume() { 
		super.onResume(); 
		// 对获取意见的token进行判断
		boolean iso = super.hasTokenOverdue(1204);
		if(iso) 
			return;
		NetWorkRequest request = new NetWorkRequest(this);
		String token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		// onResume also runs right after onCreate, so on first open the first page is requested
		// here as well as in getData. isRef is reset so the result replaces the list rather than
		// appending to it.
		isRef = true;
		request.obtainVoteList(1204,token,"20","0");
	}
	
}
