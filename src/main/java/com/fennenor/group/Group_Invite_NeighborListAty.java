/*
 * Lists neighbors that can be invited to a group, with pull-to-refresh, scroll paging and a search
 * box. Every list request uses code 1004131 with page size "20" and the group id from the
 * "GROUPMODEL" extra. isLoadMore is set before each request, so the response knows whether to
 * replace the list or append to it; pull_lastId carries the last item's id to the next page.
 * Tapping an item's button sends invite request 1000133, and on success the first page reloads.
 */
package com.fennenor.group;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.google.gson.Gson;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fennenor.model.GroupModel;
import com.fennenor.model.Group_Invite_NeiModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.Group_Invite_NeiParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;

public class Group_Invite_NeighborListAty extends BaseActivity implements
		OnClickListener {

	// Title
	private ImageButton left_btn;
	private TextView center_title;
	// Data
	private AbPullToRefreshListView mlv;
	/**
	 * Holds every loaded page in order; interJoinGroup looks up the tapped position here, so it
	 * must stay aligned with what the adapter shows.
	 */
	private ArrayList<Group_Invite_NeiModel> list = new ArrayList<Group_Invite_NeiModel>();
	private Group_Invite_NeighborListItemAdp adapter;
	/**
	 * Set before each 1004131 request: false means the response replaces the list, true means it
	 * is appended.
	 */
	private boolean isLoadMore = false;
	private Group_Invite_NeiParsing parsing;
	/**
	 * The most recent first page; the adapter is created with this list in onCreate.
	 */
	private ArrayList<Group_Invite_NeiModel> data = new ArrayList<Group_Invite_NeiModel>();
	// Gson
	private Gson gson = new Gson();
	// Netework
	private NetWorkRequest request = new NetWorkRequest(Group_Invite_NeighborListAty.this);
	// Id of the last loaded item
	private String pull_lastId;
	// Data Access Token
	private String token;
	private GroupModel model = new GroupModel();
	/**
	 * Callback holder for pull-to-refresh, which reloads the first page.
	 */
	private AbHttpItem abHttpItemR = new AbHttpItem();
	/**
	 * Callback holder for scrolling to the bottom, which requests the page after pull_lastId.
	 */
	private AbHttpItem abHttpItemS = new AbHttpItem();
	private EditText mserach_edt;

	private void InItTop() {
		ViewGroup tabView = (ViewGroup) findViewById(R.id.group_invite_neighbor_top_layout);
		left_btn = (ImageButton) tabView.findViewById(R.id.left_btn);
		center_title = (TextView) tabView.findViewById(R.id.center_title);
		left_btn.setOnClickListener(this);
		center_title.setText("邀请近邻");
	}

	private void initView() {

		mserach_edt = (EditText) findViewById(R.id.serach_edt);
		mlv = (AbPullToRefreshListView) findViewById(R.id.group_listView);
		model = (GroupModel) this.getIntent().getSerializableExtra("GROUPMODEL");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_invite_neighborlist);

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		InItTop();
		initView();
		getData();

		// The item button listener must be set here so interJoinGroup receives the tapped
		// position.
		adapter = new Group_Invite_NeighborListItemAdp(data, this);
		mlv.setAdapter(adapter);
		initListView();
		adapter.setOnItemButtonClickLister(new Group_Invite_NeighborListItemAdp.OnItemButtonClickLister() {

			@Override
			public void onClick(int position) {
				interJoinGroup(position);

			}
		});

		mserach_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions can arrive with a null event, hence the null check. The search text
				// is trimmed and its inner spaces removed, so " li ming " is sent as "liming"; the
				// search always starts from the first page.
				if (actionId == EditorInfo.IME_ACTION_SEND || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					isLoadMore = false;
					request.invitationListOfUsers(1004131, null, "20",
							model.getId(),mserach_edt.getText().toString().trim().replace(" ", ""));
					return true;

				}
				return false;
			}
		});

	}

	@Override
	public void apiOnSuccess(int code, String result) {
		super.apiOnSuccess(code, result);
		BaseParsing pBaseParsing = gson.fromJson(result, BaseParsing.class);
		switch (code) {
		case 1000133:
			Log.i("chenjie", result);
			if (pBaseParsing.getCode() == 0) {
				// After a successful invite the screen is locked and the first page reloaded;
				// releaseScreen in the 1004131 branch unlocks it.
				lockScreen("");
				isLoadMore = false;
				request.invitationListOfUsers(1004131, null, "20",
						model.getId(), null);
			} else {
				showShortToast("错误:"+pBaseParsing.getCode());
			}
			break;

		case 1004131:
			Log.e("ronaldo", "邀请用户=" + result);
			// First-page response: list is rebuilt from the new data. When the page is empty,
			// get(-1) throws and is caught, so pull_lastId keeps its old value.
			if (isLoadMore == false) {
				list = new ArrayList<Group_Invite_NeiModel>();
				parsing = gson.fromJson(result,
						Group_Invite_NeiParsing.class);
				if (parsing.getCode() == 0) {
					releaseScreen();
					mlv.onRefreshComplete();
					data = parsing
							.getData();
					try {
						pull_lastId = data.get(
								data.size() - 1).getId();
					} catch (Exception e) {
						e.printStackTrace();
					}
					list.addAll(data);
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}

			} else if (isLoadMore == true) {
				parsing = gson.fromJson(result,
						Group_Invite_NeiParsing.class);
				// Paging response: a non-empty page is appended to list and pull_lastId moves to
				// its last item, for example the 40th after two full pages; an empty page calls
				// onScrollComplete(0).
				if (parsing.getCode() == 0) {
					if (parsing.getData() != null
							&& parsing.getData().size() > 0) {
						ArrayList<Group_Invite_NeiModel> moreData = parsing
								.getData();
						list.addAll(moreData);
						try {
							pull_lastId = moreData.get(
									moreData.size() - 1)
									.getId();
						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else {
						mlv.onScrollComplete(0);
					}
				}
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
		}
	}

	private void initListView() {

		// Pull-to-refresh resets to the first page by sending a null last id.
		abHttpItemR.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}

			@Override
			public void get() {
				isLoadMore = false;
				request.invitationListOfUsers(1004131, null, "20",
						model.getId(), null);
			}
		};

		abHttpItemS.callback = new AbHttpCallback() {
			@Override
			public void update() {

			}

			@Override
			public void get() {
				isLoadMore = true;
				// Asks the server for up to 20 items after pull_lastId.
				request.invitationListOfUsers(1004131, pull_lastId, "20",
						model.getId(), null);
			}
		};

		mlv.setRefreshItem(abHttpItemR);
		mlv.setScrollItem(abHttpItemS);
	}

	private void getData() {

		boolean iso = hasTokenOverdue(1004131);
		if (!iso) {
			token = SettingUtils.getInstance(this).getValue("access_token",
					"-1");
			isLoadMore = false;
			request.invitationListOfUsers(1004131, null, "20",
					model.getId(), null);
		}

	}

	/**
	 * Uses the same token check and stored-token lookup as getData before sending the invite for
	 * the tapped user.
	 */
	private void interJoinGroup(int postion) {
		boolean iso = hasTokenOverdue(1000133);
		if (!iso) {
			token = SettingUtils.getInstance(this).getValue("access_token",
					"-1");
			isLoadMore = false;
			// list holds every item the adapter currently shows
			request.invitedToJoinGroup(1000133, token,
					model.getId(),list.get(postion).getUser_id());
		}
	}

}
