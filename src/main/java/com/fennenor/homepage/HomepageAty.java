/*
 * Builds the home screen: two lists of the user's created and joined activities, four grids of
 * per-section counts, and tiles and buttons that open other screens. getData runs once from
 * onCreate. When hasTokenOverdue(1006) is false it reads the stored access token. It then either
 * requests the home data over the network or, offline, rebuilds the screen from the last reply
 * cached under "HomePagerList". A network reply arrives in apiOnSuccess under key 1000138 and is
 * cached. Its "data" object is then split into sections by setHomePageMessage and
 * setHomePageMessageHu. onResume sends the same request whenever the screen comes back to the
 * front.
 */
package com.fennenor.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.community.Community_obtain_listAty;
import com.fennenor.neighborhood.Focus_neightborListAty;
import com.fennenor.neighborhood.TabsNeighborAty;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.HomePageMessageParsing;
import com.fennenor.personinfo.Person_homePageAty;
import com.fennenor.setting.Setting_homePageAty;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.vote.Vote_obtain_listAty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageAty extends BaseActivity implements OnClickListener {
	private ListView mCreateListView;
	private ListView mJoinListView;
	/**
	 * Both adapters are replaced with new instances on every load, never updated in place.
	 */
	private HomePageListViewAdapter mCreateAdapter;
	private HomePageListViewAdapter mJoinAdapter;
	// 互动的局部适配器
	private HomePageListviewXiaoQuAdapter mHuDongAdapter;
	/**
	 * One adapter per grid, rebuilt from its JSON array on each load in setHomePageMessageHu.
	 */
	private HomePageListviewXiaoQuAdapter mHuYuAdapter;
	private HomePageListviewXiaoQuAdapter mHuZhuAdapter;
	private HomePageListviewXiaoQuAdapter mHuHuiAdapter;
	// gridview控件
	private GridView mHuDongListView;
	private GridView mHuYuListView;
	private GridView mHuZhuListView;
	private GridView mHuHuiListView;

	// 跳转参数
	private Intent mIntent;
	/**
	 * Created with the activity itself, before onCreate runs; getData and onResume both send the
	 * home request through it.
	 */
	private NetWorkRequest mNetWorkRequest = new NetWorkRequest(this);
	// 暂无数据
	private TextView mtv_create_nodata, mtv_jionNo, mtv_hudong_nodata, mtv_huyu_nodata, mtv_huzhu_nodata, mtv_huhui_nodata;
	// 获取到的token
	private String token;

	// 界面对象
	private LinearLayout mParticipateLayout, mLaunchLayout, mInteractionLayout, mEntertainmentLayout, mHelpLayout, mPreferentialLayout;
	/**
	 * Buttons of the community management block; initView routes all of them to onClick.
	 */
	private RelativeLayout mbtn_notice, mbtn_vote, mbtn_neighbor, mbtn_focusNeighbor, mbtn_personInfo,
			mbtn_setting;

	/**
	 * Must run after setContentView, because every lookup reads the homepage_lanch layout. It
	 * registers this activity as the click listener on twelve views: the six section tiles and the
	 * six buttons.
	 */
	private void initView() {
		mtv_jionNo = (TextView) findViewById(R.id.join_nodata);
		mtv_create_nodata = (TextView) findViewById(R.id.create_nodata);
		mtv_hudong_nodata = (TextView) findViewById(R.id.hudong_nodata);
		mtv_huyu_nodata = (TextView) findViewById(R.id.huyu_nodata);
		mtv_huzhu_nodata = (TextView) findViewById(R.id.huzhu_nodata);
		mtv_huhui_nodata = (TextView) findViewById(R.id.huhui_nodata);

		mParticipateLayout = (LinearLayout) findViewById(R.id.my_participate_activity);
		mLaunchLayout = (LinearLayout) findViewById(R.id.my_launch_activity);
		mInteractionLayout = (LinearLayout) findViewById(R.id.homepage_comm_notice_layout);
		mEntertainmentLayout = (LinearLayout) findViewById(R.id.homepage_entertainment_layout);
		mHelpLayout = (LinearLayout) findViewById(R.id.homepage_help_layout);
		mPreferentialLayout = (LinearLayout) findViewById(R.id.homepage_preferential_layout);

		mbtn_notice = (RelativeLayout) findViewById(R.id.homepage_comm_notice);
		mbtn_vote = (RelativeLayout) findViewById(R.id.homepage_comm_vote);
		mbtn_neighbor = (RelativeLayout) findViewById(R.id.homepage_comm_neighbor);
		mbtn_focusNeighbor = (RelativeLayout) findViewById(R.id.homepage_focus_on_neighbor);
		mbtn_personInfo = (RelativeLayout) findViewById(R.id.homepage_person_info);
		mbtn_setting = (RelativeLayout) findViewById(R.id.homepage_setting);

		mParticipateLayout.setOnClickListener(this);
		mLaunchLayout.setOnClickListener(this);
		mInteractionLayout.setOnClickListener(this);
		mEntertainmentLayout.setOnClickListener(this);
		mHelpLayout.setOnClickListener(this);
		mPreferentialLayout.setOnClickListener(this);

		mbtn_notice.setOnClickListener(this);
		mbtn_vote.setOnClickListener(this);
		mbtn_neighbor.setOnClickListener(this);
		mbtn_focusNeighbor.setOnClickListener(this);
		mbtn_personInfo.setOnClickListener(this);
		mbtn_setting.setOnClickListener(this);

		mCreateListView = (ListView) findViewById(R.id.createListView);
		mJoinListView = (ListView) findViewById(R.id.joinListView);

		mHuDongListView = (GridView) findViewById(R.id.HuDongListView);
		mHuYuListView = (GridView) findViewById(R.id.HuYuListView);
		mHuZhuListView = (GridView) findViewById(R.id.HuZhuListView);
		mHuHuiListView = (GridView) findViewById(R.id.HuHuiListView);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_lanch);
		// 初始化
		initView();
		// 获取数据
		getData();

		// Any row of either list opens the full list screen for that list; the tapped position is
		// not passed on.
		mCreateListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(new Intent(HomepageAty.this, Launch_eventsListAty.class));
			}
		});
		mJoinListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(new Intent(HomepageAty.this, TakePart_eventsListAty.class));
			}
		});

		// GridView的表头点击事件
		// 互动
		mHuDongListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Any cell in a grid opens that grid's section screen, the same target as the
				// matching tile in onClick.
				mIntent = new Intent(HomepageAty.this, Community_InteractionAty.class);
				startActivity(mIntent);
			}
		});
		mHuYuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mIntent = new Intent(HomepageAty.this, Community_EntertainmentAty.class);
				startActivity(mIntent);
			}
		});
		mHuZhuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mIntent = new Intent(HomepageAty.this, Community_HelpAty.class);
				startActivity(mIntent);
			}
		});
		mHuHuiListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mIntent = new Intent(HomepageAty.this, Community_PreferentialAty.class);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * Does nothing when hasTokenOverdue(1006) returns true. With a network it only sends the
	 * request, and the screen fills later in apiOnSuccess. Without a network it replays the cached
	 * JSON at once. With no cache it shows a toast asking the user to go online.
	 */
	private void getData() {
		boolean isOverdue = hasTokenOverdue(1006);
		if (!isOverdue) {
			// "-1" is returned when no token has been stored.
			token = SettingUtils.getInstance(this).getValue("access_token", "-1");
			if (NetWorkHelpUtil.getInstance().hasNetWork(this)) {
				mNetWorkRequest.getHomePageMessage(1000138, token);
			} else {
				String strMsg = SettingUtils.getInstance(this).getValue("HomePagerList", null);
				if (strMsg != null) {
					Gson gson = new Gson();
					// The cached text is read twice. Gson maps it to HomePageMessageParsing for
					// getCode(), and JSONTokener pulls out the raw data object that the section
					// builders walk.
					HomePageMessageParsing parsing = gson.fromJson(strMsg, HomePageMessageParsing.class);
					try {
						org.json.JSONTokener mJsonToken = new org.json.JSONTokener(strMsg);
						JSONObject mData = (JSONObject) ((JSONObject) mJsonToken.nextValue()).get("data");
						// Sections are rebuilt only when the code is 0; for any other code the
						// views stay as they were.
						if (parsing.getCode() == 0) {
							// 解析数据
							setHomePageMessage(mData, "create", mCreateAdapter, mCreateListView);
							setHomePageMessage(mData, "join", mJoinAdapter, mJoinListView);
							// 局部的数据设置的
							setHomePageMessageHu(mData, "hudong", mHuDongAdapter, mHuDongListView);
							setHomePageMessageHu(mData, "huyu", mHuYuAdapter, mHuYuListView);
							setHomePageMessageHu(mData, "huzhu", mHuZhuAdapter, mHuZhuListView);
							setHomePageMessageHu(mData, "huhui", mHuHuiAdapter, mHuHuiListView);

						}
					} catch (Exception e) {
						// Every parse failure is only logged here. That includes a missing data
						// key and a top level that is not an object, which throws
						// ClassCastException. The screen is then left unchanged.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "请联网后查看", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Each tile or button starts its own screen. Only the notice button checks first: when
	 * hasTokenOverdue(1102) returns true, nothing is started.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 参加小区活动
		case R.id.my_participate_activity:
			startActivity(new Intent(HomepageAty.this, TakePart_eventsListAty.class));
			break;
		// 发起小区活动
		case R.id.my_launch_activity:
			mIntent = new Intent(this, Launch_eventsListAty.class);
			startActivity(mIntent);
			break;
		// 跳转互动
		case R.id.homepage_comm_notice_layout:
			mIntent = new Intent(this, Community_InteractionAty.class);
			startActivity(mIntent);
			break;
		// 娱乐
		case R.id.homepage_entertainment_layout:
			mIntent = new Intent(this, Community_EntertainmentAty.class);
			startActivity(mIntent);
			break;
		// 互助
		case R.id.homepage_help_layout:
			mIntent = new Intent(this, Community_HelpAty.class);
			startActivity(mIntent);
			break;
		// 优惠
		case R.id.homepage_preferential_layout:
			mIntent = new Intent(this, Community_PreferentialAty.class);
			startActivity(mIntent);
			break;

		/********************* 小区管家的点击事件 ***********************/
		// 跳转到小区公告
		case R.id.homepage_comm_notice:
			boolean isOverdue =hasTokenOverdue(1102);
			if (!isOverdue) {
				mIntent = new Intent(this, Community_obtain_listAty.class);
				startActivity(mIntent);
			}
			break;
		// 邻里
		case R.id.homepage_comm_neighbor:
			mIntent = new Intent(this, TabsNeighborAty.class);
			startActivity(mIntent);
			break;
		// 个人信息
		case R.id.homepage_person_info:
			mIntent = new Intent(this, Person_homePageAty.class);
			startActivity(mIntent);
			break;
		// 跳转小区投票列表
		case R.id.homepage_comm_vote:
			mIntent = new Intent(this, Vote_obtain_listAty.class);
			startActivity(mIntent);
			break;
		// 个人关注的邻里
		case R.id.homepage_focus_on_neighbor:
			mIntent = new Intent(this, Focus_neightborListAty.class);
			startActivity(mIntent);
			break;
		// 跳转设置
		case R.id.homepage_setting:
			mIntent = new Intent(this, Setting_homePageAty.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Failure handling is left entirely to BaseActivity.
	 */
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	/**
	 * Only key 1000138, the home request sent from getData and onResume, is handled; other keys do
	 * nothing.
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Gson gson = new Gson();
		switch (key) {
		// 获取后台数据
		case 1000138:
			HomePageMessageParsing parsing = gson.fromJson(strMsg, HomePageMessageParsing.class);
			try {
				// The raw reply is cached before its code is checked, so the offline path in
				// getData replays the last reply whatever its code was.
				SettingUtils.getInstance(this).saveValue("HomePagerList", strMsg);
				org.json.JSONTokener mJsonToken = new org.json.JSONTokener(strMsg);
				// If "data" is missing or not an object, this throws, and the broad catch below
				// logs it before any section is touched.
				JSONObject mData = (JSONObject) ((JSONObject) mJsonToken.nextValue()).get("data");
				if (parsing.getCode() == 0) {
					setHomePageMessage(mData, "create", mCreateAdapter, mCreateListView);
					setHomePageMessage(mData, "join", mJoinAdapter, mJoinListView);
					// 局部的数据设置的
					setHomePageMessageHu(mData, "hudong", mHuDongAdapter, mHuDongListView);
					setHomePageMessageHu(mData, "huyu", mHuYuAdapter, mHuYuListView);
					setHomePageMessageHu(mData, "huzhu", mHuZhuAdapter, mHuZhuListView);
					setHomePageMessageHu(mData, "huhui", mHuHuiAdapter, mHuHuiListView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	}

	/**
	 * Refreshes both the create and the join list from mData on each call. An empty array shows
	 * that list's no-data text and hides the list, for example "create": [] leaves only
	 * create_nodata visible. A non-empty array gets a new adapter built from TopData. mData.get
	 * throws JSONException when a key is absent; a missing "create" is logged and "join" is then
	 * never checked.
	 */
	private void setHomePageMessage(JSONObject mData, String key, HomePageListViewAdapter mCreateAdapter,
			ListView mCreateListView) {
		try {
			if (((JSONArray) mData.get("create")).length() == 0) {
				mtv_create_nodata.setVisibility(View.VISIBLE);
				mCreateListView.setVisibility(View.GONE);
			} else {
				mtv_create_nodata.setVisibility(View.GONE);
				mCreateListView.setVisibility(View.VISIBLE);
				JSONArray mJsonArray = (JSONArray) mData.get("create");
				Map<String, String>[] topData = TopData(mJsonArray);
				mCreateAdapter = new HomePageListViewAdapter(this, topData);
				mCreateListView.setAdapter(mCreateAdapter);
				mCreateAdapter.notifyDataSetChanged();

			}
			if (((JSONArray) mData.get("join")).length() == 0) {
				mtv_jionNo.setVisibility(View.VISIBLE);
				mJoinListView.setVisibility(View.GONE);
			} else {
				mtv_jionNo.setVisibility(View.GONE);
				mJoinListView.setVisibility(View.VISIBLE);
				JSONArray mJsonArray = (JSONArray) mData.get("join");
				Map<String, String>[] topData = TopData(mJsonArray);
				mJoinAdapter = new HomePageListViewAdapter(this, topData);
				mJoinListView.setAdapter(mJoinAdapter);
				mJoinAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置互动的
	private void setHomePageMessageHu(JSONObject mData, String key, HomePageListviewXiaoQuAdapter mCreateAdapter,
			GridView mCreateListView) {
		try {
			if (((JSONArray) mData.get("hudong")).length() == 0) {
				mtv_hudong_nodata.setVisibility(View.VISIBLE);
				mHuDongListView.setVisibility(View.GONE);
			} else {
				mtv_hudong_nodata.setVisibility(View.GONE);
				mHuDongListView.setVisibility(View.VISIBLE);
				JSONArray mJsonArray = (JSONArray) mData.get("hudong");
				Map<String, String>[] foreveryData = foreveryData(mJsonArray);
				mHuDongAdapter = new HomePageListviewXiaoQuAdapter(this, foreveryData);
				mHuDongListView.setAdapter(mHuDongAdapter);
				mHuDongAdapter.notifyDataSetChanged();

			}

			if (((JSONArray) mData.get("huyu")).length() == 0) {
				mtv_huyu_nodata.setVisibility(View.VISIBLE);
				mHuYuListView.setVisibility(View.GONE);
			} else {
				mtv_huyu_nodata.setVisibility(View.GONE);
				mHuYuListView.setVisibility(View.VISIBLE);
				JSONArray mJsonArray = (JSONArray) mData.get("huyu");
				Map<String, String>[] foreveryData = foreveryData(mJsonArray);
				mHuYuAdapter = new HomePageListviewXiaoQuAdapter(this, foreveryData);
				mHuYuListView.setAdapter(mHuYuAdapter);
				mHuYuAdapter.notifyDataSetChanged();
			}

			if (((JSONArray) mData.get("huzhu")).length() == 0) {
				mtv_huzhu_nodata.setVisibility(View.VISIBLE);
				mHuZhuListView.setVisibility(View.GONE);
			} else {
				mtv_huzhu_nodata.setVisibility(View.GONE);
				mHuZhuListView.setVisibility(View.VISIBLE);
				JSONArray mJsonArray = (JSONArray) mData.get("huzhu");
				Map<String, String>[] foreveryData = foreveryData(mJsonArray);
				mHuZhuAdapter = new HomePageListviewXiaoQuAdapter(this, foreveryData);
				mHuZhuListView.setAdapter(mHuZhuAdapter);
				mHuZhuAdapter.notifyDataSetChanged();
			}

			if (((JSONArray) mData.get("huhui")).length() == 0) {
				mtv_huhui_nodata.setVisibility(View.VISIBLE);
				mHuHuiListView.setVisibility(View.GONE);
			} else {
				mtv_huhui_nodata.setVisibility(View.GONE);
				mHuHuiListView.setVisibility(View.VISIBLE);
				JSONArray mJsonArray = (JSONArray) mData.get("huhui");
				Map<String, String>[] foreveryData = foreveryData(mJsonArray);
				mHuHuiAdapter = new HomePageListviewXiaoQuAdapter(this, foreveryData);
				mHuHuiListView.setAdapter(mHuHuiAdapter);
				mHuHuiAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate as well as on every return to the front, so counts refresh after the
		// user comes back from a section screen. It sends whatever token getData stored, without a
		// network check.
		super.onResume();
		mNetWorkRequest.getHomePageMessage(1000138, token);
	}

	// 获取活动列表数据
	private Map<String, String>[] TopData(JSONArray mJsonArray) {
		// Turns each element into a map with "name" and "tag_id", where tag_id is rewritten as the
		// decimal text of Utils.getLitleImage applied to the parsed id. For example,
		// {"tag_id":"3","name":"x"} becomes name "x" and tag_id String.valueOf(getLitleImage(3)).
		// The result is as long as the JSON array. A bad element, such as a missing key or a
		// non-numeric tag_id, ends the loop, and its slot and all later slots stay null.
		Log.e("jack", "mJsonArray.length()=" + mJsonArray.length());
		// Java cannot create a generic array directly, so a raw Map array is made and the
		// unchecked warning is suppressed.
		@SuppressWarnings("unchecked")
		Map<String, String>[] mMaps = new Map[mJsonArray.length()];
		try {
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject jsonElement = (JSONObject) mJsonArray.get(i);
				mMaps[i] = new HashMap<String, String>();
				String mTagId = jsonElement.getString("tag_id");
				String mName = jsonElement.getString("name");
				mMaps[i].put("tag_id", String.valueOf(Utils.getLitleImage(Integer.valueOf(mTagId))));
				mMaps[i].put("name", mName);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return mMaps;
	}

	// 获取互动的数据
	private Map<String, String>[] foreveryData(JSONArray mJsonArray) {
		// Works like TopData but keeps "num" and maps tag_id through
		// Utils.GetImageViewByHomePager. HomePageListviewXiaoQuAdapter later parses that tag_id
		// with Integer.valueOf and uses it as a background resource, so the text must stay a
		// decimal int. The same rule holds on failure: slots from the bad element onward stay
		// null.
		@SuppressWarnings("unchecked")
		Map<String, String>[] mMaps = new Map[mJsonArray.length()];
		try {
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject jsonElement = (JSONObject) mJsonArray.get(i);
				mMaps[i] = new HashMap<String, String>();
				String mTagId = jsonElement.getString("tag_id");
				String mNum = jsonElement.getString("num");
				mMaps[i].put("tag_id", String.valueOf(Utils.GetImageViewByHomePager(Integer.valueOf(mTagId))));
				mMaps[i].put("num", mNum);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mMaps;
	}

}
