/*
 * Runs a group chat screen: it logs the stored user in, lists incoming and outgoing messages with
 * at most 40 kept, uploads a photo taken or picked by the user, and offers a paged emoji keyboard
 * above the input. The packet listener decodes each message body from Base64, stores the result in
 * modelRes and posts code 202 to the handler held by clientUtil, which was created in onCreate and
 * appends the message on the main thread. An image upload ends in apiOnSuccess, which keeps the
 * returned URL in imagePath and wraps it with its size between fixed marker strings; the listener
 * later pulls the URL back out of such a body.
 */
package com.welvelix.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.GroupModel;
import com.fennenor.model.MSGModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.util.EmoticonUtil;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.CirclePageIndicator;
import com.fennenor.view.CommonRemDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 群聊
 */
public class FriendsClientActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	private Button img_btn;
	private Button send;
	private GroupModel model = new GroupModel();
	private EditText input;
	private String JID;
	private ClientUtil clientUtil = new ClientUtil();
	private List<MSGModel> chatlist = new ArrayList<MSGModel>();
	/**
	 * The adapter wraps this same chatlist instance, so changes made by addMSG show after
	 * notifyDataSetChanged.
	 */
	private ChatAdapter adapter = new ChatAdapter(this, chatlist);
	private ListView formclient_listview;
	/**
	 * Read from settings when the activity object is built; "-1" marks a missing value.
	 */
	private String uid = SettingUtils.getInstance(this).getValue("user_id", "-1");
	private String passwordStr = SettingUtils.getInstance(this).getValue("pwd", "-1");
	private UploadImagesRequest uploadImagesRequest = new UploadImagesRequest(this);
	/**
	 * Scaled image made in onActivityResult; UpLoadImag sends it, and the retry for request 1005
	 * resends this same file.
	 */
	private File file;
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	private RelativeLayout inputBar; //输入框布局
	public Chat chat;		//聊天
	private ViewPager mFaceViewPager;
	private List<String> mFaceMapKeys;
	private LinearLayout face_ll;
	private ImageButton face_switch_btn;
	/**
	 * Last selected emoji page, used to turn a grid position into an index in the face list.
	 */
	private int mCurrentPage = 0;
	// 头像保存的文件夹
	public static File PHOTO_DIR = null;
	/**
	 * URL of the last uploaded image; while it is set, code 200 records an image message instead
	 * of the typed text, then clears it.
	 */
	private String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		init();
		// Codes: 1001 and 1002 are login results and both release the lock screen; 200 is a
		// successful send, 201 a failed send, 202 a received message. The handler is installed
		// before loginGroup() starts the login.
		clientUtil.Loginhandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1001) {
					releaseScreen();
				} else if (msg.what == 1002) {
					releaseScreen();
					Log.e("chatlog", "登陆失败");
				} else if (msg.what == 200) {
					// 本地发送消息
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String time = sdf.format(new Date());
					String from = uid;
					// With no pending image the sent item is the typed text, so it is read and the
					// box cleared; otherwise the image URL is recorded and imagePath reset so the
					// next send counts as text.
					if (Utils.IsNull(imagePath)) {
						String myMsg = input.getText().toString();
						input.setText("");
						MSGModel model = new MSGModel(from, myMsg, time, "OUT",
								null, GetUserAvatar(from));
						addMSG(model);
						releaseScreen();
					}else{
						MSGModel model = new MSGModel(from, null, time, "OUT",
								imagePath, GetUserAvatar(from));
						addMSG(model);
						imagePath = null;
					}
				} else if (msg.what == 201) {
					Log.e("chatlog", "发送失败");
				} else if (msg.what == 202) {
					// 收到消息
					addMSG(modelRes);
				}
			}
		};
		initFacePage();
		
		loginGroup();
	}
	private String GetUserAvatar(String uid){
		return "http://bcs.duapp.com/neighbor/userPhoto/"+uid+".jpeg";
	}

	private void init() {
		img_btn = (Button)findViewById(R.id.img_btn);
		send = (Button)findViewById(R.id.send);
		input = (EditText)findViewById(R.id.input);
		mFaceViewPager = (ViewPager)findViewById(R.id.face_pager);
		face_ll = (LinearLayout)findViewById(R.id.face_ll);
		formclient_listview = (ListView)findViewById(R.id.formclient_listview);
		face_switch_btn = (ImageButton)findViewById(R.id.face_switch_btn);
		inputBar = (RelativeLayout)findViewById(R.id.inputBar);
		formclient_listview.setAdapter(adapter);
		send.setOnClickListener(this);
		img_btn.setOnClickListener(this);
		face_switch_btn.setOnClickListener(this);
		input.setOnClickListener(this);
	}
	/**
	 * Hand-off slot: the packet listener writes it just before posting code 202.
	 */
	MSGModel modelRes;
	
	private void loginGroup() {
		// If either stored value is the "-1" default no login starts, and the lock screen stays
		// until a handler code releases it.
		lockScreen("正在进入群组");
		String uid = SettingUtils.getInstance(this).getValue("user_id", "-1");
		String passwordStr = SettingUtils.getInstance(this).getValue("pwd", "-1");
		if (!uid.equals("-1") && !passwordStr.equals("-1")) {
			clientUtil.LoginOpenfire(uid, passwordStr);
		}
	}

	// 发送消息
	private void sendMSG() {
		String inputStr = input.getText().toString();
		// Base64.DEFAULT wraps at 76 characters and ends with a newline; the listener decodes with
		// the same flag.
		Base64.encodeToString(inputStr.getBytes(), Base64.DEFAULT);
	}

	private void sendIMG(String msg) {
	}

	// 群聊
	private PacketListener getChatListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// The sender id is the resource part of the from address; packets whose sender equals
			// uid are skipped because outgoing messages are already added locally on code 200.
			Message message = (Message)packet;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date());
			String from = StringUtils.parseResource(message.getFrom());
			StringUtils.parseName(message.getFrom());
			
			// Bodies are Base64 text, turned back into a string with the platform default charset.
			byte[] b = Base64.decode(message.getBody(),Base64.DEFAULT);	
			String msg = new String(b);
			Log.e("chatlog", "msg=" + msg);
			if (!from.equals(uid)) {
				if (msg.startsWith("<-&-huihuang-&->")) {
					int urlStart = msg.indexOf("http://");
					Log.e("chatlog", "urlStart=" + urlStart);
					int urlEnd = msg.indexOf("-_-||^");
					Log.e("chatlog", "urlEnd=" + urlEnd);
					if (urlStart >= 0 && urlEnd >= urlStart) {
						String url = msg.substring(urlStart, urlEnd);
						
						modelRes = new MSGModel(from, null, time, "IN", url,GetUserAvatar(from));
					} else {
						modelRes = new MSGModel(from, msg, time, "IN", null,GetUserAvatar(from));
					}
					clientUtil.Loginhandler.sendEmptyMessage(202);
				}else{
					modelRes = new MSGModel(from, msg, time, "IN", null,GetUserAvatar(from));
					clientUtil.Loginhandler.sendEmptyMessage(202);
				}
			}
		}
	};

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		switch (key) {
		case 0:
			Log.e("chatlog", strMsg);
			break;
		// Key 1005 is the image upload response; NullPointerException and JSON parse errors are
		// only logged.
		case 1005:
			try {
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(strMsg, UplodeImageParsing.class);
				imagePath = parsing.getData().getUrl();
				String w = parsing.getData().getWidth();
				String h = parsing.getData().getHeight();
				// Builds the same layout the packet listener parses: prefix, URL, "-_-||^(w,h)",
				// then the closing marker.
				String imageMSG = "<-&-huihuang-&->" + imagePath + "-_-||^(" + w + "," + h + ")" + "<-%-zhaoguang-%->";
				String msg = Base64.encodeToString(imageMSG.getBytes(), Base64.DEFAULT);
				sendIMG(msg);
			} catch (NullPointerException e) {
				Log.e("chatlog", e.toString());
			} catch (JsonParseException e) {
				Log.e("chatlog", e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg, int request) {
		super.apiOnFailure(key, strMsg);
		// For request 1005 the upload is issued again with the file already stored.
		switch (request) {
		case 1005:
			UpLoadImag();	// 重新请求上传图片
			break;
		default:
			break;
		}
	}
	
	private void addMSG(MSGModel model){
		// Keeps at most 40 entries: with 40 stored, the oldest is removed before the new one is
		// appended, so the size stays at 40.
		if (chatlist.size() >= 40) {
			chatlist.remove(0);
			chatlist.add(model);
		} else {
			chatlist.add(model);
		}
			
		// The refresh and the scroll to the last row are posted to a Handler made on the calling
		// thread, so they run after the current message finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				adapter.setListMsg(chatlist);
				adapter.notifyDataSetChanged();
				formclient_listview.setSelection(chatlist.size() - 1);
			}
		});		
	}
	
	/**
	 * 上传图片
	 */
	private void UpLoadImag() {
		String Token = SettingUtils
				.getInstance(FriendsClientActivity.this).getValue(
						"access_token", "-1");
		// The upload is sent only when hasTokenOverdue(1005) returns false, under key 1005, the
		// key that apiOnSuccess handles.
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue)
			uploadImagesRequest.UpLoadImg(1005, Token, file, false);
	}



	public void showUploadPicRem() {
		final CommonRemDialog dialog = new CommonRemDialog(this);
		// The top button opens the camera path, the lower one the gallery picker.
		dialog.setTopBtnText("拍照");
		dialog.setDownBtnText("选择图片");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				doPickPhotoAction();
			}
		});
		dialog.setOnButtonDownClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				try {
					Intent dIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					dIntent.setType("image/*");
					startActivityForResult(dIntent,
							AVATAR_PHOTO_PICKED_WITH_DATA);

				} catch (ActivityNotFoundException e) {
					Toast.makeText(FriendsClientActivity.this, "没有找到照片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	// 处理拍照或选择图片
	private void doPickPhotoAction() {
		// 判断是否有外存储。无则返回
		final String status = Environment.getExternalStorageState();
		// Capture starts only with mounted external storage.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}
			doTakePhoto();
		} else {
			Toast.makeText(FriendsClientActivity.this, "没有可用的存储卡",
					Toast.LENGTH_LONG).show();

		}

	}

	// 拍照获取图片
	protected void doTakePhoto() {
		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// No output Uri is given, so the result comes back in the returned Intent, which is
			// passed to ImageUtil.getPhotoPath.
			startActivityForResult(intent, AVATAR_CAMERA_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(FriendsClientActivity.this, "未找到系统相机程序",
					Toast.LENGTH_LONG).show();
		}
	}

	// 结果处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here, so file keeps its earlier value.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case AVATAR_CAMERA_WITH_DATA:
			String path = ImageUtil.getPhotoPath(FriendsClientActivity.this, data);
			// Both branches pass the path with 320 and 320 to ImageUtil.getimage and store the
			// returned file for UpLoadImag.
			file = ImageUtil.getimage(path,320,320);
			UpLoadImag();
			
			break;
		case AVATAR_PHOTO_PICKED_WITH_DATA:
			Uri avatarUri = data.getData();
			String filePath = getPath(avatarUri);
			file = ImageUtil.getimage(filePath,320,320);
			UpLoadImag();
			break;

		}
	}

	// 获取URI路径
	public String getPath(Uri uri) {
		// A null Uri gives null; a Uri with no authority, such as a file Uri, is already a path;
		// otherwise the DATA column of the first row of a content query is returned.
		if (uri == null) {
			return null;
		}
		if (Utils.IsNull(uri.getAuthority())) {
			return uri.getPath(); // file:// 没有authority
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_btn:
				showUploadPicRem();
				break;
			case R.id.input:
				face_ll.setVisibility(View.GONE);
				break;
			case R.id.face_switch_btn:
				// The soft keyboard is hidden before the emoji panel is toggled, so the two are
				// not shown together; tapping the input hides the panel.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				int face_ll_visibility = face_ll.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
				face_ll.setVisibility(face_ll_visibility);
				break;
			case R.id.send:
				sendMSG();
				break;
		default:
			break;
		}
	}
	
	//初始化表情
	private void initFacePage(){
		// mFaceMapKeys is the list object XXApp returns, which is refilled on each getFaceMap
		// call; XXApp.NUM_PAGE (3) grids are built.
		mFaceMapKeys = XXApp.getInstance().getFaceMap();
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < XXApp.NUM_PAGE; ++i){
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage); 
		
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager); 
	    
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps mCurrentPage in step with the pager, since the click handler reads it.
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// With NUM = 27 emoji per page and 7 columns, position 27 is the 28th cell, ending the
		// fourth row, and the click handler treats it as delete.
		gv.setNumColumns(7);
		
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		
		gv.setAdapter(new FaceAdapter(this, i));
		// ACTION_MOVE is consumed so the grid does not scroll; other touches pass through.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == XXApp.NUM) {  
					int selection = input.getSelectionStart();  
					String text = input.getText().toString();  
					if (selection > 0) {  
						String text2 = selection >= 6 ? text.substring(selection - 6) : "";  
						if (text2.startsWith("\\u")) {
							int start = text.lastIndexOf("\\");
							int end = start + 6;
							input.getText().delete(start, end);  
						} else {  
							input.getText().delete(selection - 1, selection);  
						}  
					}  
				} else {
					//转换成emoji字符
					int count = mCurrentPage * XXApp.NUM + arg2;
					String flag = XXApp.getInstance().getFaceMap().get(count);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), EmoticonUtil.getEmoticonResId(flag, FriendsClientActivity.this));
					// Scales the emoticon to 40 by 40 px: each factor is 40 over the raw size, so
					// an 80 px source gives 0.5.
					if (bitmap != null) {  
						int rawHeigh = bitmap.getHeight();  
                        int rawWidth = bitmap.getHeight();  
                        int newHeight = 40;  
                        int newWidth = 40;  
                        // 计算缩放因子  
                        float heightScale = ((float) newHeight) / rawHeigh;  
                        float widthScale = ((float) newWidth) / rawWidth;  
                        // 新建立矩阵  
                        Matrix matrix = new Matrix();  
                        matrix.postScale(heightScale, widthScale);  
                        // 压缩后图片的宽和高以及kB大小均会变化  
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);  
						
						ImageSpan imageSpan = new ImageSpan(FriendsClientActivity.this, newBitmap);  
						String emojiStr = "\\u" + flag;
						SpannableString spannableString = new SpannableString(emojiStr);  
						spannableString.setSpan(imageSpan, 0,  
								spannableString.length(),  
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						input.append(spannableString);
					} else {  
						// Without a bitmap the key text is inserted at the cursor and the cursor
						// moved past it.
						String ori = input.getText().toString();  
						int index = input.getSelectionStart();  
						StringBuilder stringBuilder = new StringBuilder(ori);  
						stringBuilder.insert(index, mFaceMapKeys.get(count));  
						input.setText(stringBuilder.toString());  
						input.setSelection(index  
								+ mFaceMapKeys.get(count).length());  
					} 
				}
			}
		});
		return gv;
	}
	
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides a visible emoji panel; false is returned for every key without calling super.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (face_ll.getVisibility() == View.VISIBLE)
					face_ll.setVisibility(View.GONE);
				break;
		}
		return false;
	}

}
