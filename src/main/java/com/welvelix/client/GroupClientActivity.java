/*
 * Runs a group chat screen over an XMPP multi-user room: it joins the room through ClientUtil,
 * sends Base64-encoded text and image messages, and writes each incoming room message, except the
 * user's own, to the local database through DBdao. Incoming packets are not drawn directly; a
 * background thread posts to handler every two seconds, and each tick reloads the room's stored
 * rows into the ChatAdapter. Send results come back as codes on clientUtil.Loginhandler, and an
 * outgoing message is written to the database only on code 200, with the shared imagePath field
 * telling a text send from an image send. Images go from the camera or gallery through an HTTP
 * upload, and the reply under key 1005 is turned into a marked-up room message. An emoticon pager
 * inserts emoji characters into the input box.
 */
package com.welvelix.client;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.google.gson.JsonSyntaxException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvelix.client.util.XmppTool;
import com.fennenor.group.Group_InformationAty;
import com.fennenor.model.GroupModel;
import com.fennenor.model.MSGModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.Group_MemberPasing;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.sql.DBdao;
import com.fennenor.util.EmoticonUtil;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.CirclePageIndicator;
import com.fennenor.view.CommonRemDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 群组界面
 */
public class GroupClientActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; CLOSETWOATY
	 * below plays the same role for the group information screen.
	 */
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	private final   int            CLOSETWOATY = 220;
	private          ClientUtil         clientUtil;
	private 	 String       GroupJID;
	public           MultiUserChat rMuc;
	private          JackModel    jackModel;
	private 	 String       UserIds;
	/**
	 * Static, so one cache folder is shared by every instance; doPickPhotoAction fills it on first
	 * use and later calls reuse it.
	 */
	public static    File         PHOTO_DIR = null;  // 拍照缓存文件夹
	/**
	 * Image link cut out of the latest incoming image message by getChatListener, then read and
	 * cleared by the code 2014 branch of Loginhandler.
	 */
	private   	 String       pic_url;
	
	/**
	 * Room address and decoded body of the latest incoming packet, written by getChatListener for
	 * each packet and read by the code 2014 branch.
	 */
	private     String      groupJid;
	private    String       msg_shou;
	private    String       from;
	private    String       token;
	/**
	 * Image picked or taken in onActivityResult; UpLoadImag sends whatever this holds, including
	 * on a retry after the token check.
	 */
	private    File         file;
	
	
	private      EditText    input;	//输入框view
	private      CheckBox    face_switch_btn; // 表情切换按钮
	private      Button    send;  //发送按钮 
	private      ImageButton    img_btn; //图片按钮 
	private      ListView    formclient_listview;	// 消息view
	private      LinearLayout    face_ll;
	/**
	 * Face keys in page order; the position arithmetic in getGridView indexes into this list.
	 */
	private     List<String> mFaceMapKeys;	//表情keyset
	private     RelativeLayout    inputBar;
	private     ViewPager    mFaceViewPager;
	/**
	 * Page shown by the face pager, kept across initFacePage calls so reopening the panel returns
	 * to the same page.
	 */
	private     int          mCurrentPage;  //表情当前所在的页
	private     String       emojiStr;       //转换后的表情字符串
	
	private 	ImageButton left_btn;
	private 	TextView center_title;
	private		ImageButton right_btn;
	
	private      DBdao          dao;
	/**
	 * Replaced in onCreate by the GroupModel carried in the intent; its jid is the key for every
	 * database read and write of outgoing messages here.
	 */
	private      GroupModel    model = new GroupModel(); //群组对象，用于保存传递的对象 
	/**
	 * In-memory list that addMSG caps at 40 entries; the adapter's list is also replaced by
	 * database rows on every poll tick.
	 */
	private      List<MSGModel>  chatlist ;  //聊天对象
	private  		  ChatAdapter    adapterOut;
	
	private   String   stringExtra;
	/**
	 * Null or empty means the next code 200 confirmation belongs to a text message; a non-empty
	 * value is the uploaded image link and makes it an image send, after which it is reset to
	 * null.
	 */
	private    String imagePath = null;
	
	/**
	 * Epoch milliseconds of the last timestamp check; zero means no message yet, which forces a
	 * timestamp on the next one.
	 */
	private      long          date;  //上次消息的时间
	private      String        uid; // 当前登录用户的id
	private     String        passwordStr;
	
	private  UploadImagesRequest uploadImagesRequest;
	private  NetWorkRequest netWorkRequest;
	/**
	 * Member ids from the member list reply, each followed by "##", for example "7##9##12##";
	 * sendMSG derives the offline recipients from it.
	 */
	private 	StringBuffer sb = new StringBuffer();
	private String id;
	/**
	 * Absolute path of the camera output file, set by createImageFile before the camera starts and
	 * read back when the camera result arrives.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Runs before onCreate, so only stored settings and helper objects are prepared here; views do
	 * not exist yet, and the adapter made here is replaced in init.
	 */
	public GroupClientActivity() {
		super();
		token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		dao = new DBdao(this);
		model   = new GroupModel();
		clientUtil = new ClientUtil();
		jackModel   = new JackModel();
		chatlist    = new  ArrayList<MSGModel>();
		adapterOut = new ChatAdapter(this, chatlist);
		uid = SettingUtils.getInstance(this).getValue("user_id", "-1");
		passwordStr = SettingUtils.getInstance(this).getValue("pwd", "-1");
		uploadImagesRequest = new UploadImagesRequest(this);
		netWorkRequest = new NetWorkRequest(this);
		mCurrentPage = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		//实例化图片加载组件
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		InItTop();
		// The launching intent must carry a serialized GroupModel under "GROUPMODEL"; if it
		// carries no extras, getExtras returns null and this line throws.
		model = (GroupModel) getIntent().getExtras().getSerializable("GROUPMODEL");
		GroupJID = model.getJid();
		id = model.getId();
		// Asynchronous request; the reply arrives in apiOnSuccess under key 1000125 and fills sb.
		// Until then sb is empty, and sendMSG turns it into an empty recipient list.
		obtainAllPeople(id);
		Log.e("chatdev", model.getJid());
		init();
		center_title.setText(model.getName());
		// One 1220 message loads the stored rows and scrolls to the newest, then a 1219 every two
		// seconds reloads them without scrolling, until the activity is destroyed. An interrupt is
		// printed and the loop carries on.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(1220);
				while (!isDestroyed()) { // 界面关了就停
					try {
						Thread.sleep(2000);//睡眠2秒,可以自己调
						handler.sendEmptyMessage(1219);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();//开启线程
		// If there is no connection rMuc stays null here; either way it is replaced by
		// clientUtil.rMuc once the join succeeds with code 1.
		try {
			XMPPConnection connection = XmppTool.getConnection();
			if (connection!=null) {
			    rMuc = new MultiUserChat(connection,GroupJID);
			}else{
				Log.e("kaka", "connection为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set before loginGroup runs, so the join result posted as code 1 or 0 has a handler to
		// reach.
		clientUtil.Loginhandler  = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 1){
					Log.e("kaka", "加入会议室成功");
					releaseScreen();
					// The joined room from ClientUtil replaces the one built above and is shared
					// with jackModel; the packet listener is attached only here, so nothing is
					// stored before a successful join.
					rMuc = clientUtil.rMuc;
					jackModel.setrMuc(rMuc);
					Log.e("chatdev", "rMuc="+rMuc);
					UserIds = ClientUtil.findMulitUser(rMuc);
					List<String>name = ClientUtil.findMulitUserName(rMuc);
					Log.e("chatdev", "群组里UserIds"+UserIds);
					Log.e("chatdev", "群组里name="+name.toString());
					rMuc.addMessageListener(getChatListener);
					
				}else if(msg.what == 0){
					
					
					Log.e("chatdev", "加入会议室失败");
				}else if(msg.what == 3){
					Log.e("chatdev", "退出登陆");
					finish();
				}else if(msg.what == 200){
					Log.e("kaka", "群组消息发送成功");
					String time = "";
					if(date==0){
						date = new Date().getTime();
						time = Utils.getTime()+"";
					}else
					{   
						if(new Date().getTime()- date>1000*60){
							   time = Utils.getTime()+"";  
						}
						date = new Date().getTime();     
					}  
					if(date==0){   
						date = new Date().getTime();
						time  = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					}else{ 
						if(new Date().getTime()- date>1000*60){
							time  = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
							
						}
						date = new Date().getTime();
					} 
					StringUtils.parseName(GroupJID);
					// Text send: the stored text is what the input holds at confirmation time, and
					// the box is cleared only now, so it keeps its text when a send fails.
					if(Utils.IsNull(imagePath)){
					String myMsg = input.getText().toString();
					input.setText("");
	     	    	Log.e("chatdev", "发的时候time="+time);
	     	    	Log.e("kaka", "发送时的参数="+model.getJid());
					// Direction "0" marks a row sent by this user; rows stored by getChatListener
					// use "1".
					dao.insert(model.getJid(), myMsg, time, "0", null,null);
					MSGModel  model = new MSGModel(uid, myMsg, time, "0",null,GetUserAvatar(uid));
					addMSG(model);
					releaseScreen();
					}
					else {
						Log.i("pic", "有图");
						Log.i("pic", "imagePath="+imagePath);
						// Image send: the row keeps imagePath as its image link and no text;
						// clearing imagePath afterwards puts the next confirmation back in text
						// mode.
						dao.insert(model.getJid(), null, time, "0",null,imagePath);
						MSGModel  model = new MSGModel(uid, null, time, "0",imagePath,GetUserAvatar(uid));
						addMSG(model);
						imagePath=null;
						Log.i("pic", "imagePath@=@"+imagePath);
					}
				}else if(msg.what==201){
					Log.e("chatdev", "发送失败201");
				}else if(msg.what==2010){
					Log.e("chatdev", "发送失败2010");
				}else if(msg.what==206){
					Log.e("chatdev", "发送失败206");
					// Of the failure codes, only 206 is shown to the user; the others are just
					// logged.
					showDialog("发送消息失败");
				}else if(msg.what==2011){
					Log.e("chatdev", "发送失败2011");
				}else if(msg.what==202){
				}else if(msg.what==2014){
					if(from != null ||  Utils.IsNull(from)){ 
					    Log.i("iiii", "pic_url="+pic_url);
					    if(Utils.IsNull(pic_url)){
						    Log.i("iiii", "myMsg=" + msg_shou);
						    Log.i("iiii", "GetUserAvatar(uid)="+GetUserAvatar(uid));
						    Log.i("iiii", "2014from==" + from);
						    MSGModel model = new MSGModel(groupJid, msg_shou, getTime(), "1",null,GetUserAvatar(from));
						    addMSG(model);
						    releaseScreen();
					    }else{
					    	Log.i("pic", "有图");
					    	MSGModel  model = new MSGModel(groupJid, null, getTime(), "1",pic_url,GetUserAvatar(from));
							addMSG(model);
							pic_url = null;
							Log.i("pic", "imagePath@=@"+imagePath);
					    }
					}
				}
			} 
		};
		// Must come after Loginhandler is assigned above, since the join result is delivered to
		// that handler.
		loginGroup();
	}
	
	/**
	 * Smack calls this for each room packet. It only writes to the database; the two-second poll
	 * is what puts the rows on screen.
	 */
	private PacketListener getChatListener = new PacketListener() {
		public void processPacket(Packet arg0) {
			
			Message msg = (Message) arg0;
			String from = "";
			String name = "";
			String time = getTime(); // 在下面更新date之前取
			if(date==0){   
				date = new Date().getTime();
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				
			}else{ 
				if(new Date().getTime()- date>1000*60){
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					
				}
				date = new Date().getTime();
			} 
			// For a sender address like g1@host/42, parseResource gives "42", the sender's
			// nickname that is compared with uid below, and parseName gives "g1", the room name.
			from = StringUtils.parseResource(msg.getFrom());
			name = StringUtils.parseName(msg.getFrom());
			final byte[] bodyBytes;
			try {
				// Bodies are Base64 on both ends; sendMSG and apiOnSuccess encode with the same
				// flag.
				bodyBytes = Base64.decode(msg.getBody(), Base64.DEFAULT);
			} catch (RuntimeException e) { // 没有内容(如房间主题)或不是base64
				return;
			}
			msg_shou = new String(bodyBytes);
			// Full room address rebuilt from the room name; the same form is the database key in
			// every insert below.
			groupJid = name+ "@conference.im.example"; 
			Log.e("gerrard", "message.getBody()="+msg.getBody());
			Log.e("gerrard", "msg_shou="+msg_shou);
			Log.e("gerrard", "from="+from);
			Log.e("gerrard", "to="+msg.getTo());
			Log.e("gerrard", "I see="+msg.getFrom());
			Log.e("gerrard", "message.getType()="+msg.getType());
			Log.e("gerrard", "message.getPacketID()="+msg.getPacketID());
			Log.e("gerrard", "fromRoomName="+name);
			// Packets whose sender nickname equals this user's id are not stored, because the own
			// copy is stored on the code 200 confirmation instead.
			if(!from.equals(uid)){
				if(msg_shou.startsWith("<-&-huihuang-&->")){
						int urlStart = msg_shou.indexOf("http://");
						Log.e("chatdev", "urlStart="+urlStart);
						int urlEnd = msg_shou.indexOf("-_-||^");
						Log.e("chatdev", "urlEnd="+urlEnd);
						if(urlStart >= 0 && urlEnd > urlStart){
							pic_url = msg_shou.substring(urlStart,urlEnd);
							// An avatar address is stored only when Utils.isNum accepts the sender
							// nickname; otherwise the row carries none.
							if(Utils.isNum(from)){
								dao.insert(name+ "@conference.im.example", null, time, "1",Utils.GetUserAvatar(from),pic_url); 
							}else{
								dao.insert(name+ "@conference.im.example", null, time, "1",null,pic_url); 
							}
						}
						
					
				}else{
					Log.i("ii", msg_shou+"=msg");
						if(Utils.isNum(from)){
							dao.insert(name+ "@conference.im.example", msg_shou, time, "1",Utils.GetUserAvatar(from),null); 
						}else{
							dao.insert(name+ "@conference.im.example", msg_shou, time, "1",null,null); 
						}
				}
			}
		}
	};
	
     /**
      * Receives the poll ticks; both codes replace the adapter's list with the room's stored rows,
      * so the database decides what is shown.
      */
     Handler handler = new  Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1220){
				 List<MSGModel> savedMsgs = dao.getNewModelList(model.getJid());
	     	     adapterOut.setListMsg(savedMsgs);
		    	     // Only the first load scrolls to the newest row, so later ticks leave the
		    	     // reader's scroll position alone.
		    	     formclient_listview.setSelection(savedMsgs.size()-1);
			}
			if(msg.what == 1219){
				Log.e("kaka", "2秒一次");
			   List<MSGModel> savedMsgs = dao.getNewModelList(model.getJid());
	     	     adapterOut.setListMsg(savedMsgs);
			}
			
		}
		 
	 };
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers return another result code and are ignored.
		if (resultCode == RESULT_OK) {
			Uri avatarUri;
			switch (requestCode) {
			case CLOSETWOATY:
				finish();
				break;
			case AVATAR_PHOTO_PICKED_WITH_DATA://从相册中选择
				avatarUri = data.getData();
				String filePath = getPath(avatarUri);
				// The screen stays locked during the upload; apiOnSuccess key 1005 releases it
				// when the reply arrives.
				file = ImageUtil.getimage(filePath, 800, 480);
				lockScreen("");
				UpLoadImag();
				break;
			case AVATAR_CAMERA_WITH_DATA://直接拍照
				 // Reads the path saved by createImageFile, because with EXTRA_OUTPUT set the
				 // camera result need not carry a URI.
				 file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
				 lockScreen("");
				 UpLoadImag();
				break;
			}
		}
	}
	
	/**
	 * Both title bar buttons route to onClick; the right one is made visible with the "more" icon.
	 */
	private void InItTop() {
		ViewGroup topLayout = (ViewGroup) findViewById(R.id.chat_top_layout);
		left_btn = (ImageButton) topLayout.findViewById(R.id.left_btn);
		center_title = (TextView) topLayout.findViewById(R.id.center_title);
		right_btn = (ImageButton) topLayout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.more_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}
 
	// 初始化view
	private void init() {
		img_btn = (ImageButton) findViewById(R.id.img_btn);
		send = (Button) findViewById(R.id.send);
		input = (EditText) findViewById(R.id.input);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		face_ll = (LinearLayout) findViewById(R.id.face_ll);
		formclient_listview = (ListView) findViewById(R.id.formclient_listview);
		face_switch_btn = (CheckBox) findViewById(R.id.face_switch_btn);
		inputBar = (RelativeLayout) findViewById(R.id.inputBar);
		// A new adapter replaces the constructor's one but shares the same chatlist.
		adapterOut = new ChatAdapter(GroupClientActivity.this,chatlist);
		formclient_listview.setAdapter(adapterOut);
		send.setOnClickListener(this);
		img_btn.setOnClickListener(this);
		face_switch_btn.setOnClickListener(this);
		
		input.setOnClickListener(this);
	}
   /**
    * 登录群组
    */
	private void loginGroup() {
		addGroup();
	}
		
	/**
	 * Joins with the stored user id and password; the result comes back later on
	 * clientUtil.Loginhandler.
	 */
	private void addGroup(){
		Log.i("bug3","addGroup的uid" + uid);
		Log.i("bug3","addGroup的GroupJID" + GroupJID);
		clientUtil.joinMultiUserChat(uid,passwordStr, GroupJID);
	}

	// 发送群组信息
	private void sendMSG() {
		// The input is read but not cleared; clearing waits for the code 200 confirmation.
		final String myMsg = input.getText().toString(); //获取输入框的内容
		try {
			if(!Utils.IsNull(myMsg)){
				Log.e("chatdev", "sb="+sb.toString());
				Log.e("chatdev", "GroupJID="+GroupJID);
				// ("##"+sb) wraps every id in "##", the own id is removed, the leading "##" is
				// dropped and a doubled separator collapses. With sb "7##9##12##" and uid "9":
				// "##7##9##12##" becomes "##7##12##", then "7##12##".
				netWorkRequest.sendMessageOffline(0, "1", ("##" + sb).replace("##" + uid + "##", "##").substring(2).replace("####", "##"),myMsg,GroupJID);
				
				// The room copy is Base64 text, which getChatListener decodes on receipt.
				String msg = Base64.encodeToString(myMsg.getBytes(), Base64.DEFAULT);
				clientUtil.SendMSG(msg, rMuc);
			}else{
				showShortToast("输入内容不能为空");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// 发送获取得iimageUrl
	private void sendIMG(String msg) {
		// Takes an already encoded body; because imagePath is set before this call, the code 200
		// confirmation stores it as an image row.
		clientUtil.SendMSG(msg, rMuc);
	}
	

	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	/**
	 * Key 0 is the offline-notice reply and is only logged, 1005 the image upload and 1000125 the
	 * member list.
	 */
	public void apiOnSuccess(int key, String result) {
		super.apiOnSuccess(key, result);
		Gson gson = new Gson(); 
		switch (key) {
		case 0:
			try {
				Log.e("chatdev", "群组离线JSON="+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case 1005: //上传图片
			try {
				Log.i("pic", result);
				// Unlocks before parsing, so the lock set in onActivityResult is released even
				// when the reply cannot be parsed.
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(result, UplodeImageParsing.class);
				// Set before sending so the confirmation takes the image branch of code 200.
				imagePath = parsing.getData().getUrl();
				Log.i("pic", "imagePath="+imagePath);
				String w = parsing.getData().getWidth();
				String h= parsing.getData().getHeight();
			    // Wire format read back by getChatListener: start marker, link, separator,
			    // "(width,height)", end marker; a width of 640 and height of 480 give "(640,480)"
			    // after the separator.
			    String imageMSG = "<-&-huihuang-&->"+imagePath+"-_-||^"+"("+w+","+h+")"+"<-%-zhaoguang-%->";
			    String msg = Base64.encodeToString(imageMSG.getBytes(), Base64.DEFAULT);
				sendIMG(msg);
			} catch (NullPointerException e) {
				Log.e("chatdev", e.toString());
			} catch (JsonParseException e) {
				Log.e("chatdev", e.toString());
			} catch (Exception e) {
			}
			
			break;
		case 1000125://获得群组人员id
			try {
				Group_MemberPasing memberParsing = gson.fromJson(result, Group_MemberPasing.class);
				Log.e("chatdev", "群组信息="+result);
				// Code 0 means success; each user_id is appended with a trailing "##" for sendMSG.
				if(memberParsing.getCode() == 0){
					Log.e("chatdev", "进去了");
					int size = memberParsing.getData().getUserList().size();
					for (int i = 0; i <size; i++) {
						String user_id = memberParsing.getData().getUserList().get(i).getUser_id();
						Log.e("chatdev", "user_id="+user_id);
						sb.append(user_id).append("##");
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}  catch (NullPointerException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	
	/*
	 * 获得群组人员id
	 */
	private void obtainAllPeople(String JID){
		// Key 1000125 routes the reply to the member-list branch of apiOnSuccess.
		netWorkRequest.obtainGroupMessage(1000125, token, JID);
	}
	
	/**
	 * Token-check callback: request 1005 is the key passed to hasTokenOverdue by UpLoadImag, which
	 * is run again here.
	 */
	public void apiOnSuccess(int key, String strMsg, int request) {
		switch (request) {
		case 1005: // 图片验证token
			UpLoadImag();
			break;
		default:
			break;
		}
	}
	
	/**
	 * When the list already holds 40 entries the oldest is removed first, so it never grows past
	 * 40. The adapter refresh is posted, so it runs after the current message is handled.
	 */
	private void addMSG(MSGModel model) {
		Log.e("iiii", "GroupClientActivity的addMSG=" + model.getUrl());
		Log.e("iiii", "GroupClientActivity的addMSG=" + model.getAvatar());
		Log.e("iiii", "GroupClientActivity的addMSG=" + model.getDate());
		Log.e("iiii", "GroupClientActivity的addMSG=" + model.getMsg());
		Log.e("iiii", "GroupClientActivity的addMSG=" + model.getFrom());
		if (chatlist.size() >= 40) {
			chatlist.remove(0);
			chatlist.add(model);
		} else {
			chatlist.add(model);
		}
		new Handler().post(new Runnable() {
			public void run() {
				adapterOut.setListMsg(chatlist);
				Log.i("ii", "进去了");
				adapterOut.notifyDataSetChanged();
			}
		});
	}
	
	private void UpLoadImag() {
		String Token = SettingUtils.getInstance(this).getValue("access_token","-1");
		// The upload starts only when the token is current; otherwise the token-check callback
		// with request 1005 retries it.
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			uploadImagesRequest.UpLoadImg(1005, Token, file,false);
		}
	}
	
	/**
	 * Top button takes a photo, the lower one picks from the gallery; both results return to
	 * onActivityResult.
	 */
	public void showUploadPicRem() {
		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("拍照");
		dialog.setDownBtnText("选择图片");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				doPickPhotoAction();
			}
		});
		dialog.setOnButtonDownClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent;
				try {
					// Any app accepting image content may answer; ActivityNotFoundException means
					// none is installed.
					intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent,
							AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(GroupClientActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 拍照前检查存储卡
	 */
	private void doPickPhotoAction() {
		// The camera path needs mounted external storage; an exception anywhere here shows a
		// dialog instead.
		try {
			String status = Environment.getExternalStorageState();
			Log.i("meizi", "status=" + status);
			Log.i("meizi", "Environment.MEDIA_MOUNTED=" + Environment.MEDIA_MOUNTED);
			// 判断是否有SD可用
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				if(PHOTO_DIR == null){
					PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
				}
				doTakePhoto();
			} else {
				Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			showDialog("没有可用的存储卡");
		}
	}
	
	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// createImageFile also records mCurrentPhotoPath; an IOException from it shows the
			// toast and the camera is not started.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile())); // 保存目标文件

			takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 视频质量

			startActivityForResult(takePictureIntent, AVATAR_CAMERA_WITH_DATA);
		} catch (IOException e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss") .format(new Date());
		// The name is unique only to the second, so two photos in the same second get the same
		// name.
		String imageFileName = "GroupDialogue_images" + timeStamp + ".jpg";
		final File image = new File(ImageUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	
	/**
	 * URIs with an authority are resolved through the MediaStore DATA column; file URIs have none
	 * and use their path directly; a null URI gives null.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (uri != null && !Utils.IsNull(uri.getAuthority())) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
		} else if (uri != null) {
			path = uri.getPath(); // file:// 没有authority
		}
		return path;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Tells the server all group messages are read before leaving; key 18434 routes its
			// reply.
			netWorkRequest.setGroupAllMsgRead(18434, token, GroupJID); // 把所有信息更新为已读
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(GroupClientActivity.this,Group_InformationAty.class);
			// The info screen receives the same GroupModel, and this screen finishes right after
			// starting it.
			intent.putExtra("GROUPMODEL", model);
			startActivityForResult(intent, CLOSETWOATY);
			finish();
			break;
		case R.id.input:
			// Tapping the input closes the face panel so the keyboard has room.
			face_ll.setVisibility(View.GONE);
			break;
		case R.id.img_btn:
			showUploadPicRem();
			break;
		case R.id.send:
			sendMSG();
			break;
		case R.id.face_switch_btn:
			// Pages are rebuilt on each tap; the keyboard is hidden before face_ll flips between
			// GONE and VISIBLE.
			initFacePage(); 
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0); // 强制隐藏键盘
			int visible = face_ll.getVisibility() == View.GONE ? View.VISIBLE: View.GONE;
			face_ll.setVisibility(visible);
			break;
		default:
			break;
		}
		
	}
	

	// 获取头像url
	private String GetUserAvatar(String uid) {
		// Builds the avatar address from a fixed prefix, the user id and a ".jpeg" suffix, without
		// checking that the file exists.
		return "http://bcs.duapp.com/neighbor/userPhoto/" + uid + ".jpeg";
	}

	
	/** 显示表情页 */
	private void initFacePage() {
		// 获取页数
		mFaceMapKeys = XXApp.getInstance().getFaceMap();
		// One grid per page, XXApp.NUM_PAGE pages in all.
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < XXApp.NUM_PAGE; ++i) {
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
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Remembered so getGridView reads keys from the right page and reopening the panel
				// restores it.
				mCurrentPage = arg0;
			}

            public String getPath(Uri uri) {
                String path = null;
                if (uri != null && !uri.getAuthority().equals("")) {
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                return path;
            }
		});
	}	
	
	
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// Seven face columns per row.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(55);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(GroupClientActivity.this, i));
		// Drag gestures inside a grid are swallowed so only the pager moves.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

				// On every page, position XXApp.NUM is the delete key rather than a face.
				if (arg2 == XXApp.NUM) { // 删除键的位置
					int selection = input.getSelectionStart();
					String text = input.getText().toString();
					if (selection >= 6) {
						String text2 = text.substring(selection - 6);
							
						if (text2.startsWith("\\u")) {
							int start = text.lastIndexOf("\\");
							int end = start + 6;
							
						}
					}
				} else {
					//添加unicode 没有等于""的值
					int count = mCurrentPage * XXApp.NUM + arg2;
				    String flag = XXApp.getInstance().getFaceMap().get(count);

					// A key with no matching drawable gives a null bitmap and falls through to the
					// text branch below.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), EmoticonUtil.getEmoticonResId(flag, GroupClientActivity.this));

					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行缩放
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								GroupClientActivity.this, newBitmap);
						// Known face keys map to emoji characters; any other key falls back to a
						// literal backslash, "u" and the key, six characters for a four-character
						// key, which is the length the delete branch looks back.
						if (flag.equals("e056")) {
							emojiStr = "😊";
						} else if (flag.equals("e059")) {
							emojiStr = "😠";
						} else if (flag.equals("e410")) {
							emojiStr = "😲";
						} else if (flag.equals("e40f")) {
							emojiStr = "😰";
						} else if (flag.equals("e407")) {
							emojiStr = "😖";
						} else if (flag.equals("e401")) {
							emojiStr = "😢";
						} else if (flag.equals("e40d")) {
							emojiStr = "😳";
						} else if (flag.equals("e404")) {
							emojiStr = "😁";
						} else if (flag.equals("e106")) {
							emojiStr = "😍";
						} else if (flag.equals("e412")) {
							emojiStr = "😂";
						} else if (flag.equals("e418")) {
							emojiStr = "😘";
						} else if (flag.equals("e40c")) {
							emojiStr = "😷";
						} else if (flag.equals("e403")) {
							emojiStr = "😔";
						} else if (flag.equals("e406")) {
							emojiStr = "😣";
						} else if (flag.equals("e416")) {
							emojiStr = "😡";
						} else if (flag.equals("e414")) {
							emojiStr = "☺️";
						} else if (flag.equals("e413")) {
							emojiStr = "😢";
						} else if (flag.equals("e107")) {
							emojiStr = "😱";
						} else if (flag.equals("e408")) {
							emojiStr = "😪";
						} else if (flag.equals("e415")) {
							emojiStr = "😄";
						} else if (flag.equals("e402")) {
							emojiStr = "😏";
						} else if (flag.equals("e411")) {
							emojiStr = "😭";
						} else if (flag.equals("e108")) {
							emojiStr = "😓";
						} else if (flag.equals("e409")) {
							emojiStr = "😝";
						} else if (flag.equals("e40e")) {
							emojiStr = "😒";
						} else if (flag.equals("e405")) {
							emojiStr = "😉";
						} else if (flag.equals("e105")) {
							emojiStr = "😜";
						} else if (flag.equals("e42c")) {
							emojiStr = "🎱";
						} else if (flag.equals("e016")) {
							emojiStr = "⚾️";
						} else if (flag.equals("e42a")) {
							emojiStr = "🏀";
						} else if (flag.equals("e30c")) {
							emojiStr = "🍻";
						} else if (flag.equals("e136")) {
							emojiStr = "🚲";
						} else if (flag.equals("e148")) {
							emojiStr = "📖";
						} else if (flag.equals("e008")) {
							emojiStr = "📷";
						} else if (flag.equals("e132")) {
							emojiStr = "🏁";
						} else if (flag.equals("e20f")) {
							emojiStr = "♣️";
						} else if (flag.equals("e045")) {
							emojiStr = "☕️";
						} else if (flag.equals("e42b")) {
							emojiStr = "🏈";
						} else if (flag.equals("e043")) {
							emojiStr = "🍴";
						} else if (flag.equals("e014")) {
							emojiStr = "⛳️";
						} else if (flag.equals("e01a")) {
							emojiStr = "🐴";
						} else if (flag.equals("e12d")) {
							emojiStr = "🀄️";
						} else if (flag.equals("e03c")) {
							emojiStr = "🎤";
						} else if (flag.equals("e12f")) {
							emojiStr = "💰";
						} else if (flag.equals("e307")) {
							emojiStr = "🌴";
						} else if (flag.equals("e102")) {
							emojiStr = "📮";
						} else if (flag.equals("e115")) {
							emojiStr = "🏃";
						} else if (flag.equals("e01c")) {
							emojiStr = "⛵️";
						} else if (flag.equals("e018")) {
							emojiStr = "⚽️";
						} else if (flag.equals("e42d")) {
							emojiStr = "🏊";
						} else if (flag.equals("e312")) {
							emojiStr = "🎉";
						} else if (flag.equals("e15a")) {
							emojiStr = "🚕";
						} else if (flag.equals("e015")) {
							emojiStr = "🎾";
						} else if (flag.equals("e131")) {
							emojiStr = "🏆";
						} else if (flag.equals("e51a")) {
							emojiStr = "👶";
						} else if (flag.equals("e518")) {
							emojiStr = "👴";
						} else if (flag.equals("e519")) {
							emojiStr = "👵";
						} else if (flag.equals("e001")) {
							emojiStr = "👦";
						} else if (flag.equals("e005")) {
							emojiStr = "👩";
						} else if (flag.equals("e41f")) {
							emojiStr = "👏";
						} else if (flag.equals("e010")) {
							emojiStr = "✊";
						} else if (flag.equals("e012")) {
							emojiStr = "✋";
						} else if (flag.equals("e14c")) {
							emojiStr = "💪";
						} else if (flag.equals("e420")) {
							emojiStr = "👌";
						} else if (flag.equals("e41d")) {
							emojiStr = "🙏";
						} else if (flag.equals("e00d")) {
							emojiStr = "👊";
						} else if (flag.equals("e427")) {
							emojiStr = "🙌";
						} else if (flag.equals("e00e")) {
							emojiStr = "👍";
						} else if (flag.equals("e421")) {
							emojiStr = "👎";
						} else if (flag.equals("e011")) {
							emojiStr = "✌️";
						} else if (flag.equals("e41e")) {
							emojiStr = "👋";
						} else if (flag.equals("e225")) {
							emojiStr = "0⃣";
						} else if (flag.equals("e21c")) {
							emojiStr = "1⃣";
						} else if (flag.equals("e21d")) {
							emojiStr = "2⃣";
						} else if (flag.equals("e21e")) {
							emojiStr = "3⃣";
						} else if (flag.equals("e21f")) {
							emojiStr = "4⃣";
						} else if (flag.equals("e220")) {
							emojiStr = "5⃣";
						} else if (flag.equals("e221")) {
							emojiStr = "6⃣";
						} else if (flag.equals("e222")) {
							emojiStr = "7⃣";
						} else if (flag.equals("e223")) {
							emojiStr = "8⃣";
						} else if (flag.equals("e224")) {
							emojiStr = "9⃣";
						} else {
							emojiStr = "\\u" + flag;
							
						}
						SpannableString spannableString = new SpannableString(emojiStr);
						spannableString.setSpan(imageSpan, 0,
								spannableString.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The plain emoji string is appended, so the sent text carries the
						// character itself.
						input.append(emojiStr);
					} else {
						// The face key text is inserted at the cursor and the cursor moved past
						// it; a four-character key at cursor 10 leaves the cursor at 14.
						String ori = input.getText().toString();
						int index = input.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index,
								mFaceMapKeys.get(count));
						
						input.setText(stringBuilder.toString());
						input.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}

				}

			}
		});
		return gv;
	}
	
	/**
	 * 防止乱pageview乱滚动
	 */
	private View.OnTouchListener forbidenScroll() {
		// Only ACTION_MOVE is consumed; taps still reach the item click listener.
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
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open face panel and finishes the screen only when it is already
			// closed; either way all messages are marked read.
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
			} else {
				finish();
			}
		    netWorkRequest.setGroupAllMsgRead(18434, token, GroupJID); 
			break;

		default:
			break;
		}
		return false;
	}

	

	
	/**
	 * 根据群组id获得数据库中的聊天记录
	 */
	private void talkRecord(){
		// Parses the group id as an int, so a non-numeric id throws NumberFormatException. Every
		// row is marked "0", and chatlist is replaced by a new list that addMSG then uses.
		List<String> savedMsgs = dao.getNewsList(Integer.parseInt(model.getId()));
		Log.i("jj", "savedMsgs="+dao.getNewsList(Integer.parseInt(model.getId())));
		chatlist = new  ArrayList<MSGModel>();
		for (int i = 0; i < savedMsgs.size(); i++) {
			MSGModel msgModel = new MSGModel();
			msgModel.setMsg(savedMsgs.get(i));
			msgModel.setFrom("0");
			chatlist.add(msgModel);
		}
		new Handler().post(new Runnable() {
			public void run() {
				adapterOut.addListMsg(chatlist);
				adapterOut.notifyDataSetChanged();
				formclient_listview.setSelection(chatlist.size()-1);
			}
		});
		
	}
	/**
	 * 根据群组jid获得数据库中的聊天记录
	 */
	private void talkRecordNew(){
		Log.i("kaka", "model.getJid()="+model.getJid());
		// Copies each stored row field by field and appends it to the current chatlist, then posts
		// the adapter refresh and scrolls to the last entry.
		List<MSGModel> savedMsgs = dao.getNewModelList(model.getJid());
		for (int i = 0; i < savedMsgs.size(); i++) {
			Log.i("kaka", "jjListnew="+savedMsgs.get(i).getMsg()+savedMsgs.get(i).getUrl());
			MSGModel model = new MSGModel();
			model.setMsg(savedMsgs.get(i).getMsg());
			model.setUrl(savedMsgs.get(i).getUrl());
			model.setDate(savedMsgs.get(i).getDate());
			model.setFrom(savedMsgs.get(i).getFrom());
			model.setAvatar(savedMsgs.get(i).getAvatar());
			Log.e("avatar", "群组聊天头像="+savedMsgs.get(i).getAvatar());
			chatlist.add(model);
		}
		new Handler().post(new Runnable() {
			public void run() {
				adapterOut.setListMsg(chatlist);
				adapterOut.notifyDataSetChanged();
				formclient_listview.setSelection(chatlist.size()-1);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Returns Utils.getTime() as text only for the first message or after more than a minute, else
	 * an empty string, and always moves date to now. A call 30 s after the last returns "", one 90
	 * s after returns a timestamp.
	 */
	private String getTime(){
		String time ="";
         if(date==0){
        	 date = new Date().getTime(); 
        	 time = Utils.getTime()+"";
         }else
               {   
                if(new Date().getTime()- date>1000*60){
                   time = Utils.getTime()+"";  
                 }
                  date = new Date().getTime();     
               }  
           if(date==0){   
              date = new Date().getTime();
    		  time  = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
          }else{ 
                if(new Date().getTime()- date>1000*60){
                	time  = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                  
                 }
                date = new Date().getTime();
               } 
           return time;
		
	}

}
