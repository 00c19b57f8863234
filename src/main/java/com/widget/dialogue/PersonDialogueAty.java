package com.widget.dialogue;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvelix.client.ChatAdapter;
import com.welvelix.client.ClientUtil;
import com.welvelix.client.FaceAdapter;
import com.welvelix.client.FacePageAdeapter;
import com.welvelix.client.XXApp;
import com.welvelix.client.util.XmppTool;
import com.fennenor.model.MSGModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.sql.DBdao;
import com.fennenor.util.EmoticonUtil;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.CirclePageIndicator;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.OneDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 单聊界面
 * 
 */

public class PersonDialogueAty extends BaseActivity implements OnClickListener {
	private String user_id;
	private TextView center_title;
	private ImageButton left_btn;
	private ImageButton right_btn;
	private Button send;
	private EditText send_edittext;

	private ImageButton img_btn;
	private CheckBox face_switch_btn;
	private RelativeLayout inputBar;
	private LinearLayout face_ll;
	private String msg_shou;
	private String time_Re;

	private ListView formclient_listview;
	private DBdao dao = new DBdao(this);

	private String nick;

	private List<MSGModel> chatlist = new ArrayList<MSGModel>();

	private ChatAdapter adapter = new ChatAdapter(this, chatlist);
	private ViewPager mFaceViewPager;
	private int mCurrentPage = 0;
	private List<String> mFaceMapKeys;
	private ClientUtil clientUtil = new ClientUtil();

	private String chanId;
	private String chanName;
	private String type;
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	Gson gson = new Gson();
	private MsgReceiver msgReceiver;

	/**
	 * Set by MsgReceiver just before it posts 2022, and read by the 2022 branch.
	 */
	private String receivedMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat);
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(this));
		user_id = this.getIntent().getStringExtra("user_id");
		nick = this.getIntent().getStringExtra("nick");
		this.InItTop();
		this.InItView();
		this.talkRecord();

		// One handler serves both directions. 2000 confirms our own send, 2001 and 2014 report
		// send failures, and 2022 is posted by MsgReceiver for an incoming message. Whether
		// imagePath is empty picks the text or the image branch.
		clientUtil.Loginhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2000) {
					Log.e("kaka", "个人消息发送成功");
					String time = "";
					// A time label is attached only to the first message or when more than 60 s
					// have passed since the previous one. For example, a message 45 s after the
					// last gets an empty time, and one 90 s after gets a label. date is then moved
					// to now.
					if (date == 0) {
						date = new Date().getTime();
						time = Utils.getTime() + "";
					} else {
						if (new Date().getTime() - date > 60 * 1000) {
							time = Utils.getTime() + "";
						}
						date = new Date().getTime();
					}

					if (date == 0) {
						date = new Date().getTime();
						time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					} else {
						if (new Date().getTime() - date > 60 * 1000) {
							time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
						}
						date = new Date().getTime();
					}
					Log.i("wo", "200时的imagePath=" + imagePath);
					// For text, the sent content is read back from the input box, which sendMSG
					// leaves filled until this confirmation arrives. Edits made in between would
					// be stored instead. "0" marks our own messages and "1" marks received ones.
					if (Utils.IsNull(imagePath)) {
						String myMsg = send_edittext.getText().toString();
						send_edittext.setText("");
						dao.insert(user_id, myMsg, time, "0", null, null);
						Log.e("wangxu", "个人time=" + time);
						MSGModel msgModel = new MSGModel(user_id, myMsg, time,
								"0", null, GetUserAvatar(user_id));
						addMSG(msgModel);
						PersonDialogueAty.this.releaseScreen();
					} else {
						PersonDialogueAty.this.dao.insert(user_id, null, time, "0", null,
								imagePath);
						MSGModel msgModel = new MSGModel(user_id, null, time,
								"0", imagePath, GetUserAvatar(user_id));
						PersonDialogueAty.this.addMSG(msgModel);
						imagePath = null;
					}

				} else if (msg.what == 2001) {
					Log.e("wo", "发送失败2001");
					imagePath = null; // 没发出的图片不留给下一条
				} else if (msg.what == 2014) {
					Log.e("wo", "发送失败2014");
				} else if (msg.what == 2022) {

					if (Utils.IsNull(imagePath)) {
						Log.e("anshuai", "个人time=" + time_Re);
						MSGModel model = new MSGModel(user_id, receivedMsg,
								time_Re, "1", null, GetUserAvatar(user_id));
						addMSG(model);
						PersonDialogueAty.this.releaseScreen();
					} else {
						MSGModel model = new MSGModel(user_id, null, time_Re,
								"1", imagePath, GetUserAvatar(user_id));
						addMSG(model);
						imagePath = null;
					}

				}
			};
		};

	}

	private String mCurrentPhotoPath;
	/**
	 * Request codes used to tell the gallery result from the camera result in onActivityResult.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;

	private String GetUserAvatar(String sf) {
		return Utils.GetUserAvatar(user_id);
	}

	@Override
	public void apiOnSuccess(int request, String strMsg) {
		super.apiOnSuccess(request, strMsg);
		switch (request) {
		// Request codes: 1000135 is the blacklist call, 0 is the offline-message copy of a text
		// send, and 1005 is the image upload.
		case 1000135:
			releaseScreen();
			Log.i("chenjie", strMsg);
			BaseParsing p = gson.fromJson(strMsg, BaseParsing.class);
			if (p.getCode() == 0) {
				showShortToast("已拉黑");
			} else {
				showShortToast("错误:" + p.getCode());
			}
			break;

		case 0:
			Log.e("anshuai", strMsg + "离线JSON");
			break;
		case 1005:

			try {
				// The screen lock taken in onActivityResult is released first, so it is lifted
				// even when parsing below throws. Those failures are only logged and nothing is
				// sent.
				releaseScreen();
				UplodeImageParsing uplodeImageParsing = gson.fromJson(strMsg,
					UplodeImageParsing.class);
				// imagePath has to be set before sending, so that the 2000 confirmation for this
				// send takes the image branch.
				imagePath = uplodeImageParsing.getData().getUrl();
				Log.i("wo", "imagePath=" + imagePath);
				String width = uplodeImageParsing.getData().getWidth();
				String height = uplodeImageParsing.getData().getHeight();
				// Image messages wrap the URL and size between fixed markers and are then
				// Base64-encoded like text. With URL u and size 800x480 the plain form is
				// <-&-huihuang-&->u-_-||^(800,480)<-%-zhaoguang-%->.
				String imgMsg = "<-&-" + "huihuang" + "-&->" + imagePath
						+ "-_-||^(" + width + "," + height + ")"
						+ "<-%-zhaoguang-%->";
				// Base64.DEFAULT inserts line breaks and a trailing newline, so the receiving side
				// has to accept them.
				String msg = Base64.encodeToString(imgMsg.getBytes(), Base64.DEFAULT);
				clientUtil.sendMSGPerson(msg, Utils.opAccount(user_id));
			} catch (NullPointerException e) {
				Log.e("wangxu", e.toString());
			} catch (JsonParseException e) {
				Log.e("wangxu", e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}

	}

	private XMPPConnection connection;

	// 初始化布局
	private void InItTop() {
		ViewGroup top = (ViewGroup) this.findViewById(R.id.chat_top_layout);
		left_btn = (ImageButton) top.findViewById(R.id.left_btn);
		center_title = (TextView) top.findViewById(R.id.center_title);
		right_btn = (ImageButton) top.findViewById(R.id.right_btn);

		center_title.setText(nick);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.more_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}

	private void InItView() {
		img_btn = (ImageButton) this.findViewById(R.id.img_btn);
		send = (Button) this.findViewById(R.id.send);
		send_edittext = (EditText) this.findViewById(R.id.input);
		mFaceViewPager = (ViewPager) this.findViewById(R.id.face_pager);
		face_ll = (LinearLayout) this.findViewById(R.id.face_ll);
		formclient_listview = (ListView) this
				.findViewById(R.id.formclient_listview);
		face_switch_btn = (CheckBox) this.findViewById(R.id.face_switch_btn);
		inputBar = (RelativeLayout) this.findViewById(R.id.inputBar);

		formclient_listview.setAdapter(adapter);

		send.setOnClickListener(this);
		img_btn.setOnClickListener(this);
		face_switch_btn.setOnClickListener(this);
		send_edittext.setOnClickListener(this);

		// Runs off the main thread. The result comes back on the main thread as message 1 and
		// replaces connection there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 在子线程中获取连接，再通过handler传回
				connection = XmppTool.getConnection();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = connection;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				connection = (XMPPConnection) msg.obj;
				break;
			}
		};
	};
	/**
	 * Time of the last shown message in milliseconds. It is 0 until the first message.
	 */
	private long date;
	private File file;
	/**
	 * Shared state between the upload, the receiver and Loginhandler. While this is non-null, the
	 * next 2000 or 2022 message is handled as an image; each image branch sets it back to null
	 * afterwards.
	 */
	private String imagePath = null;
	private Map<String, Chat> chatManage = new HashMap<String, Chat>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			openShielding();
			break;
		case R.id.img_btn:
			showUploadPicRem();
			break;
		case R.id.send:
			sendMSG();
			break;
		case R.id.input:
			face_ll.setVisibility(View.GONE);
			break;

		case R.id.face_switch_btn:
			initFacePage();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(send_edittext.getWindowToken(), 0);
			face_ll.setVisibility(face_ll.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Non-empty text goes out twice: to the offline-message API as request 0, and Base64-encoded
	 * over XMPP. The input box is not cleared here but on the 2000 confirmation. Empty input only
	 * shows a toast.
	 */
	private void sendMSG() {
		String inputStr = send_edittext.getText().toString();
		String access_token = SettingUtils.getInstance(this).getValue("access_token","-1");
		if (!Utils.IsNull(inputStr)) {
			Log.e("wangxu", "user_id=" + user_id);
			netWorkRequest.sendMessageOfflinePerson(0, access_token, "0",
					user_id, inputStr);
			
			String msg = Base64.encodeToString(inputStr.getBytes(), Base64.DEFAULT);
			Log.e("kaka", "个人发送user_id=" +user_id);
			clientUtil.sendMSGPerson(msg, Utils.opAccount(user_id));
			
		} else {
			this.showShortToast("输入内容不能为空");
		}

	}

	/** 图片上传的对话框 */
	public void showUploadPicRem() {
		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("照相");
		dialog.setDownBtnText("图片库");
		dialog.setCancelBtnText("取消");

		dialog.setOnButtonTopClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				doPickPhotoAction();
			}
		});
		dialog.setOnButtonDownClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				try {
					final Intent albumIntent = new Intent(
							Intent.ACTION_GET_CONTENT, null);
					// 开启Pictures画面Type设定为image
					albumIntent.setType("image/*");
					startActivityForResult(albumIntent,
							AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(PersonDialogueAty.this, "没有找到照片",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static File PHOTO_DIR = null;

	/**
	 * 调用系统拍照功能
	 * */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}
			doTakePhoto();// 用户点击了从照相机获取
		} else {
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}

	protected void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(intent, AVATAR_CAMERA_WITH_DATA);
		} catch (IOException e) {
			Toast.makeText(PersonDialogueAty.this, "未找到系统相机程序",
					Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "PersonDialogue_images" + timeStamp + ".jpg";
		File image = new File(ImageUtil.getAlbumDir(), imageFileName);
		// The path is kept because the camera writes to EXTRA_OUTPUT and the result intent need
		// not carry the image. onActivityResult reads it from here.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored. Both sources lock the screen before uploading,
		// and the lock is released in apiOnSuccess for 1005.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AVATAR_PHOTO_PICKED_WITH_DATA:
				// 调用Gallery返回的
				Uri uri = data.getData();
				String path = this.getPath(uri);
				file = ImageUtil.getimage(path, 800, 480);
				PersonDialogueAty.this.lockScreen("");
				UpLoadImag();
				break;
			case AVATAR_CAMERA_WITH_DATA:
				ImageUtil
						.galleryAddPic(PersonDialogueAty.this, mCurrentPhotoPath);
				file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
				PersonDialogueAty.this.lockScreen("");
				UpLoadImag();
				break;
			default:
				break;
			}
		}
	}

	private void UpLoadImag() {
		String Token = SettingUtils.getInstance(this).getValue(
				"access_token", "-1");
		// When hasTokenOverdue reports true, nothing is uploaded here. The upload is rerun only
		// through the three-argument apiOnSuccess with 1005.
		boolean isOverdue = hasTokenOverdue(1005);
		if (isOverdue) {
			return;
		}
		uploadImagesRequest.UpLoadImg(1005, Token,
				file, false);
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		if (uri != null) {
			String authority = uri.getAuthority();
			if (!Utils.IsNull(authority)) {
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			} else {
				return uri.getPath(); // file:// 没有authority
			}
		} else {
			return null;
		}
	}

	private UploadImagesRequest uploadImagesRequest = new UploadImagesRequest(
			this);

	/** 获取聊天Chat对象 */
	public Chat getFriendChat(String accountKey, MessageListener listenter) {
		XMPPConnection connection = XmppTool.getConnection();
		Chat chat = null;
		if (connection != null) {
			Iterator<String> it = chatManage.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key.equals(accountKey)) {
					return chatManage.get(key);
				}
			}
			chat = connection.getChatManager().createChat(
					accountKey + "@" + connection.getServiceName(), listenter);
			chatManage.put(accountKey, chat);
		}
		return chat;
	}

	private void addMSG(final MSGModel model) {
		Log.e("kaka", "GroupClientActivity的addMSG=" + model.getUrl());
		Log.e("kaka", "GroupClientActivity的addMSG=" + model.getDate());
		Log.e("kaka", "GroupClientActivity的addMSG=" + model.getMsg());
		Log.e("kaka", "GroupClientActivity的addMSG=" + model.getFrom());
		Log.e("kaka", "GroupClientActivity的addMSG=" + model.getUserid());
		// At most 40 messages are kept in memory. At 40 the oldest is removed before appending, so
		// the size stays at 40.
		if (chatlist.size() >= 40) {
			chatlist.remove(0);
			chatlist.add(model);

		} else {
			chatlist.add(model);
		}
		new Handler().post(new Runnable() {
			public void run() {
				adapter.setListMsg(chatlist);
				Log.e("anshuai", "进去了");
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registration in onResume, so broadcasts arriving while paused never reach
		// this screen. The unread count is cleared on the way out.
		unregisterReceiver(msgReceiver);
		dao.clearNum(user_id);// 离开对话时已读
	}

	@Override
	protected void onResume() {
		super.onResume();
		msgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ljq.activity.CountService");
		registerReceiver(msgReceiver, filter);
	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// Only messages whose uid matches the open conversation get through, which requires
			// user_id from the launching intent to be non-null.
			if (!user_id.equals(intent.getStringExtra("uid")))
				return;// 别人的消息: ChatService已保存, 不进当前对话
			receivedMsg = intent.getStringExtra("count");
			user_id = intent.getStringExtra("uid");
			time_Re = intent.getStringExtra("time");
			Log.e("wangxu", "广播的=" + receivedMsg);
			// A body starting with api_url followed by "img" is treated as an image URL. Both
			// branches post 2022, and only imagePath differs.
			if (receivedMsg.startsWith(getString(R.string.api_url) + "img")) {
				imagePath = receivedMsg;
				clientUtil.Loginhandler
						.sendEmptyMessage(2022);
			} else {
				clientUtil.Loginhandler
						.sendEmptyMessage(2022);
			}

		}
	}

	private void openShielding() {
		final OneDialog dialog = new OneDialog(this);
		dialog.setTopBtnText("屏蔽此人消息");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				PersonDialogueAty.this.lockScreen("");
				boolean iso = PersonDialogueAty.this
						.hasTokenOverdue(1000135);
				if (!iso) {
					String Token = SettingUtils.getInstance(
							PersonDialogueAty.this).getValue("access_token",
							"-1");
					netWorkRequest.operating_Blacklist(
							1000135, Token, "1",
							user_id);
				}				
			}
		});
		dialog.setOnButtonCanClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Callback carrying the request code that was given to hasTokenOverdue. For 1005 the upload is
	 * started again.
	 */
	@Override
	public void apiOnSuccess(int request, String strMsg, int i) {
		switch (i) {
		case 1005:
			this.UpLoadImag();
			break;

		default:
			break;
		}
	}

	/** 初始化表情 */
	private void initFacePage() {
		// The face pages are rebuilt each time the face switch is pressed, and the last viewed
		// page is restored from mCurrentPage.
		mFaceMapKeys = XXApp.getInstance().getFaceMap();
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < XXApp.NUM_PAGE; i++) {

			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(55);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);

		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == XXApp.NUM) {
					int selection = send_edittext.getSelectionStart();
					String text = send_edittext.getText().toString();
					if (selection >= 6) {
						String text2 = text.substring(selection - 6);
						if (text2.startsWith("\\u")) {
							int start = text.lastIndexOf("\\");
							int end = start + 6;
						}
					}
				} else {
					// The global face index is page * XXApp.NUM + cell. For example, with
					// XXApp.NUM of 20, page 2, cell 3 gives 43.
					int count = mCurrentPage * XXApp.NUM + position;
					// 生成SpannableString对象，下面其实就是相当于一个替换的操作

					String face = XXApp.getInstance().getFaceMap().get(count);
					Bitmap mBitmap = BitmapFactory.decodeResource(
							getResources(),
							EmoticonUtil.getEmoticonResId(face,
									PersonDialogueAty.this));
					if (mBitmap != null) {
						int rawHeigh = mBitmap.getHeight();
						int rawWidth = mBitmap.getWidth();
						// The face bitmap is scaled to 40x40 px on each axis independently. A
						// 64x64 source gives a scale of 0.625 for both.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitMap = Bitmap.createBitmap(mBitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan mImageSpan = new ImageSpan(
								PersonDialogueAty.this, newBitMap);

						if (face.equals("e056")) {
							emojiStr = "\uD83D\uDE0A";
						} else if (face.equals("e059")) {
							emojiStr = "\uD83D\uDE20";
						} else if (face.equals("e410")) {
							emojiStr = "\uD83D\uDE32";
						} else if (face.equals("e40f")) {
							emojiStr = "\uD83D\uDE30";
						} else if (face.equals("e407")) {
							emojiStr = "\uD83D\uDE16";
						} else if (face.equals("e401")) {
							emojiStr = "\uD83D\uDE22";
						} else if (face.equals("e40d")) {
							emojiStr = "\uD83D\uDE33";
						} else if (face.equals("e404")) {
							emojiStr = "\uD83D\uDE01";
						} else if (face.equals("e106")) {
							emojiStr = "\uD83D\uDE0D";
						} else if (face.equals("e412")) {
							emojiStr = "\uD83D\uDE02";
						} else if (face.equals("e418")) {
							emojiStr = "\uD83D\uDE18";
						} else if (face.equals("e40c")) {
							emojiStr = "\uD83D\uDE37";
						} else if (face.equals("e403")) {
							emojiStr = "\uD83D\uDE14";
						} else if (face.equals("e406")) {
							emojiStr = "\uD83D\uDE23";
						} else if (face.equals("e416")) {
							emojiStr = "\uD83D\uDE21";
						} else if (face.equals("e414")) {
							emojiStr = "\u263A\uFE0F";
						} else if (face.equals("e413")) {
							emojiStr = "\uD83D\uDE22";
						} else if (face.equals("e107")) {
							emojiStr = "\uD83D\uDE31";
						} else if (face.equals("e408")) {
							emojiStr = "\uD83D\uDE2A";
						} else if (face.equals("e415")) {
							emojiStr = "\uD83D\uDE04";
						} else if (face.equals("e402")) {
							emojiStr = "\uD83D\uDE0F";
						} else if (face.equals("e411")) {
							emojiStr = "\uD83D\uDE2D";
						} else if (face.equals("e108")) {
							emojiStr = "\uD83D\uDE13";
						} else if (face.equals("e409")) {
							emojiStr = "\uD83D\uDE1D";
						} else if (face.equals("e40e")) {
							emojiStr = "\uD83D\uDE12";
						} else if (face.equals("e405")) {
							emojiStr = "\uD83D\uDE09";
						} else if (face.equals("e105")) {
							emojiStr = "\uD83D\uDE1C";
						} else if (face.equals("e42c")) {
							emojiStr = "\uD83C\uDFB1";
						} else if (face.equals("e016")) {
							emojiStr = "\u26BE\uFE0F";
						} else if (face.equals("e42a")) {
							emojiStr = "\uD83C\uDFC0";
						} else if (face.equals("e30c")) {
							emojiStr = "\uD83C\uDF7B";
						} else if (face.equals("e136")) {
							emojiStr = "\uD83D\uDEB2";
						} else if (face.equals("e148")) {
							emojiStr = "\uD83D\uDCD6";
						} else if (face.equals("e008")) {
							emojiStr = "\uD83D\uDCF7";
						} else if (face.equals("e132")) {
							emojiStr = "\uD83C\uDFC1";
						} else if (face.equals("e20f")) {
							emojiStr = "\u2663\uFE0F";
						} else if (face.equals("e045")) {
							emojiStr = "\u2615\uFE0F";
						} else if (face.equals("e42b")) {
							emojiStr = "\uD83C\uDFC8";
						} else if (face.equals("e043")) {
							emojiStr = "\uD83C\uDF74";
						} else if (face.equals("e014")) {
							emojiStr = "\u26F3\uFE0F";
						} else if (face.equals("e01a")) {
							emojiStr = "\uD83D\uDC34";
						} else if (face.equals("e12d")) {
							emojiStr = "\uD83C\uDC04\uFE0F";
						} else if (face.equals("e03c")) {
							emojiStr = "\uD83C\uDFA4";
						} else if (face.equals("e12f")) {
							emojiStr = "\uD83D\uDCB0";
						} else if (face.equals("e307")) {
							emojiStr = "\uD83C\uDF34";
						} else if (face.equals("e102")) {
							emojiStr = "\uD83D\uDCEE";
						} else if (face.equals("e115")) {
							emojiStr = "\uD83C\uDFC3";
						} else if (face.equals("e01c")) {
							emojiStr = "\u26F5\uFE0F";
						} else if (face.equals("e018")) {
							emojiStr = "\u26BD\uFE0F";
						} else if (face.equals("e42d")) {
							emojiStr = "\uD83C\uDFCA";
						} else if (face.equals("e312")) {
							emojiStr = "\uD83C\uDF89";
						} else if (face.equals("e15a")) {
							emojiStr = "\uD83D\uDE95";
						} else if (face.equals("e015")) {
							emojiStr = "\uD83C\uDFBE";
						} else if (face.equals("e131")) {
							emojiStr = "\uD83C\uDFC6";
						} else if (face.equals("e51a")) {
							emojiStr = "\uD83D\uDC76";
						} else if (face.equals("e518")) {
							emojiStr = "\uD83D\uDC74";
						} else if (face.equals("e519")) {
							emojiStr = "\uD83D\uDC75";
						} else if (face.equals("e001")) {
							emojiStr = "\uD83D\uDC66";
						} else if (face.equals("e005")) {
							emojiStr = "\uD83D\uDC69";
						} else if (face.equals("e41f")) {
							emojiStr = "\uD83D\uDC4F";
						} else if (face.equals("e010")) {
							emojiStr = "\u270A";
						} else if (face.equals("e012")) {
							emojiStr = "\u270B";
						} else if (face.equals("e14c")) {
							emojiStr = "\uD83D\uDCAA";
						} else if (face.equals("e420")) {
							emojiStr = "\uD83D\uDC4C";
						} else if (face.equals("e41d")) {
							emojiStr = "\uD83D\uDE4F";
						} else if (face.equals("e00d")) {
							emojiStr = "\uD83D\uDC4A";
						} else if (face.equals("e427")) {
							emojiStr = "\uD83D\uDE4C";
						} else if (face.equals("e00e")) {
							emojiStr = "\uD83D\uDC4D";
						} else if (face.equals("e421")) {
							emojiStr = "\uD83D\uDC4E";
						} else if (face.equals("e011")) {
							emojiStr = "\u270C\uFE0F";
						} else if (face.equals("e41e")) {
							emojiStr = "\uD83D\uDC4B";
						} else if (face.equals("e225")) {
							emojiStr = "0\u20e3";
						} else if (face.equals("e21c")) {
							emojiStr = "1\u20e3";
						} else if (face.equals("e21d")) {
							emojiStr = "2\u20e3";
						} else if (face.equals("e21e")) {
							emojiStr = "3\u20e3";
						} else if (face.equals("e21f")) {
							emojiStr = "4\u20e3";
						} else if (face.equals("e220")) {
							emojiStr = "5\u20e3";
						} else if (face.equals("e221")) {
							emojiStr = "6\u20e3";
						} else if (face.equals("e222")) {
							emojiStr = "7\u20e3";
						} else if (face.equals("e223")) {
							emojiStr = "8\u20e3";
						} else if (face.equals("e224")) {
							emojiStr = "9\u20e3";
						}

						else {
							emojiStr = "\\u" + face;
						}

						SpannableString spannableString = new SpannableString(
								emojiStr);
						spannableString
								.setSpan(mImageSpan, 0,
										spannableString.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						send_edittext.append(emojiStr);
					} else {
						String ori = send_edittext.getText().toString();
						int index = send_edittext.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder
								.insert(index, mFaceMapKeys.get(count));// 光标所在位置插入文字
						send_edittext.setText(stringBuilder.toString());
						send_edittext.setSelection(index
								+ mFaceMapKeys.get(count).length());

					}
				}
			}
		});
		return gv;
	}

	private String emojiStr;

	/**
	 * Returning true for ACTION_MOVE keeps the grid itself from scrolling on a drag. Other events
	 * pass through, so taps still select items.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	// 捕捉返回事件按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 表情存在时
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		}
		return false;
	}

	/**
	 * Loads the stored messages for this user into chatlist before any live message is added, then
	 * scrolls to the newest one.
	 */
	private void talkRecord() {
		List<MSGModel> savedMsgs = dao.getNewModelList(user_id);
		for (int i = 0; i < savedMsgs.size(); i++) {
			MSGModel msgModel = new MSGModel();
			msgModel.setMsg(savedMsgs.get(i).getMsg());
			msgModel.setUrl(savedMsgs.get(i).getUrl());
			msgModel.setDate(savedMsgs.get(i).getDate());
			msgModel.setFrom(savedMsgs.get(i).getFrom());
			msgModel.setAvatar(savedMsgs.get(i).getAvatar());
			Log.e("avatar", "聊天头像=" + savedMsgs.get(i).getAvatar());

			chatlist.add(msgModel);
		}
		new Handler().post(new Runnable() {
			public void run() {
				adapter.setListMsg(chatlist);
				adapter.notifyDataSetChanged();
				formclient_listview.setSelection(chatlist.size() - 1);
			}
		});

	}
}
