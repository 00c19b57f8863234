/*
 * Shows the user's notifications in a pull-to-refresh list, where each row can accept or refuse a
 * join request or follow a user, and a title-bar button marks everything read. Every call goes
 * through NetWorkRequest with an integer key, and apiOnSuccess switches on that key when the reply
 * arrives. Each successful action starts a new list fetch with key 10002584. A successful list
 * reply is saved under "MessageListCookie" so getData can show it offline. If the network is up at
 * creation, a background thread posts to mHandler every two seconds until the activity is
 * destroyed, and the handler refetches the list.
 */
package com.fennenor.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fennenor.model.MessageModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.MessageParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from settings in getData, defaulting to "-1", and passed unchanged to every request; it
	 * stays null if getData skips the read.
	 */
	private String token;

	private LinearLayout emptyMsgLayout;

	// top
	private ImageButton left_btn;
	private TextView center_title;// 标题
	private ImageButton right_btn;

	/**
	 * While true, a list reply replaces the current rows instead of being appended to them.
	 */
	private boolean isRef = true;
	private int offset = 0;
	/**
	 * Page size; the scroll callback and the list reply compare row counts against it to choose
	 * the onScrollComplete argument.
	 */
	private int count = 20;

	private AbPullToRefreshListView listview;
	private MessageAdapter adapter;

	private NetWorkRequest request = new NetWorkRequest(this);

	/**
	 * The one list the adapter shows; every update changes this list and then notifies the
	 * adapter.
	 */
	private List<MessageModel> list = new ArrayList<MessageModel>();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * refetch runs there and not on the polling thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the polling thread sends this what value.
			if (msg.what == 8784) {
				request.GetNotification(10002584, token, null, "20");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Both setup methods must run before getData, which uses emptyMsgLayout and adapter.
		InItTop();
		InItView();
		getData();

		if(NetWorkHelpUtil.getInstance().hasNetWork(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The check runs before each two-second sleep, so at most one more message is
					// posted after destruction; an interrupt is printed and the loop goes on.
					while (!isDestroyed()) { // 界面关了就停
						try {
							Thread.sleep(2000);		
							mHandler.sendEmptyMessage(8784);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	private void InItTop() {

		ViewGroup view = (ViewGroup) this.findViewById(R.id.title);
		left_btn = (ImageButton) view.findViewById(R.id.left_btn);
		right_btn = (ImageButton) view.findViewById(R.id.right_btn);
		left_btn.setVisibility(View.INVISIBLE);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.read_icon);
		center_title = (TextView) view.findViewById(R.id.center_title);
		center_title.setText("消息提醒");
		right_btn.setOnClickListener(this);
	}

	private void InItView() {
		emptyMsgLayout=(LinearLayout) this.findViewById(R.id.emptyMsgLayout);
		listview = (AbPullToRefreshListView) this.findViewById(R.id.mlv);
		adapter = new MessageAdapter(this, list);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Accept sends "1" and refuse sends "0" under different keys, so apiOnSuccess can show the
		// matching toast.
		adapter.setOnagreeListener(new MessageAdapter.OnagreeListener() {
			@Override
			public void onSelect(int position, String id, String user_id) {
				request.RespondJoinGroup(10087, token, id, user_id, "1");
			}
		});
		adapter.setOnrefuseListener(new MessageAdapter.OnrefuseListener() {
			@Override
			public void onSelect(int position, String id, String user_id) {
				request.RespondJoinGroup(15846, token, id, user_id, "0");

			}
		});

		adapter.setOnattentionListener(new MessageAdapter.OnAttentionListener() {
			@Override
			public void onSelect(int position, String tp, String user_id) {
				request.MakeFriendAcction(1009, token, "1", user_id);
			}
		});

		initListView();

	}

	private void getData() {
		// Nothing is fetched or loaded from cache unless hasTokenOverdue returns false.
		if (!hasTokenOverdue(10002584)) {
			token = SettingUtils.getInstance(this).getValue("access_token", "-1");
			if(NetWorkHelpUtil.getInstance().hasNetWork(this)) {
				request.GetNotification(10002584, token, null, "20");
			} else {
				// Offline fallback: the cached raw JSON of the last successful reply is parsed
				// with the same class and appended; with no cache, a toast asks the user to
				// connect.
				String strMsg=SettingUtils.getInstance(this).getValue("MessageListCookie", null);
				if(strMsg!=null) {
					emptyMsgLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					MessageParsing	parsing = gson.fromJson(strMsg,MessageParsing.class);
					list.addAll(parsing.getData());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(MessageActivity.this, "请联网后查看", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			request.NotificationSetReaded(1008, token, null);
			break;
		}
	}

	private AbHttpItem abHttpItemR = new AbHttpItem();
	private AbHttpItem abHttpItemS = new AbHttpItem();

	private void initListView() {
		// 设置刷新事件
		abHttpItemR.callback = new AbHttpCallback() {
			public void update() {

			}

			public void get() {
				request.GetNotification(10002584, token, null, "20");
			}
		};
		abHttpItemS.callback = new AbHttpCallback() {
			public void update() {

			}

			public void get() {
				// Example: with 20 rows the argument is 0, and with 21 it is 1.
				if (list.size() <= count) {
					listview.onScrollComplete(0);
				}
				if (list.size() > count) {
					listview.onScrollComplete(1);
				}
			}
		};

		listview.setRefreshItem(abHttpItemR);
		listview.setScrollItem(abHttpItemS);

	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);

	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		// Gson returns null for empty input, so a null parse result surfaces as the
		// NullPointerException that each case catches.
		Gson gson = new Gson();
		BaseParsing parsing = null;
		switch (key) {
		case 10002584:
			try {
				MessageParsing msg = gson.fromJson(strMsg, MessageParsing.class);
				if (msg.getCode() == 0) {
					// The raw reply is cached before the size check, so an empty list is cached
					// too.
					SettingUtils.getInstance(this).saveValue("MessageListCookie", strMsg);
					if (msg.getData().size() > 0) {
						emptyMsgLayout.setVisibility(View.GONE);
						dismissEmptyDataMsg();
					}
					if (isRef) {
						// Clearing before addAll makes a refresh replace the rows instead of
						// duplicating them.
						list.clear();
						listview.onRefreshComplete();
						listview.onScrollComplete(1);
					} else {
						// Example: 12 returned rows give 0, and 20 give 1.
						listview.onScrollComplete(msg.getData().size() < count ? 0: 1);
					}
					list.addAll(msg.getData());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					// The empty message appears only when nothing is shown, so rows already on
					// screen survive a failed reply.
					if(adapter.getCount()==0) {
						showEmptyDataMsg("没有任何消息提醒哦");
					}
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			}
			break;
		case 15846:
			// releaseScreen runs before parsing, so it still runs when parsing throws.
			releaseScreen();
			try {
				parsing = gson.fromJson(strMsg, BaseParsing.class);
				if (parsing.getCode() == 0) {
					showShortToast("已拒绝");
					request.GetNotification(10002584, token, null, "20");
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;

		case 10087:
			releaseScreen();
			try {
				parsing = gson.fromJson(strMsg, BaseParsing.class);
				if (parsing.getCode() == 0) {
					showShortToast("已同意");
					request.GetNotification(10002584, token, null, "20");
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}

			break;
		case 1008:
			releaseScreen();
			try {
				parsing = gson.fromJson(strMsg, BaseParsing.class);
				if (parsing.getCode() == 0) {
					showShortToast("全部已读");
					request.GetNotification(10002584, token, null, "20");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			}
			break;
		case 1009:
			releaseScreen();
			try {
				parsing = gson.fromJson(strMsg, BaseParsing.class);
				if (parsing.getCode() == 0) {
					showShortToast("已关注");
					request.GetNotification(10002584, token, null, "20");
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;

		}
		// The base handler runs after the key-specific handling.
		super.apiOnSuccess(key, strMsg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the list is refetched each time the activity
		// comes to the foreground.
		request.GetNotification(10002584, token, null, "20");
	}
	
}
