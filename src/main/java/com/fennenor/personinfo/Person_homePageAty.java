/*
 * Shows and edits the signed-in user's profile (nickname, avatar, age band, sex, phone,
 * neighborhood and interest tags) and saves it when the user leaves the screen. onCreate wires the
 * views, then getData either requests the profile, whose reply apiOnSuccess handles under key
 * 1301228, or, when offline, rebuilds the form from the last cached reply. Picker screens report
 * back through onActivityResult by request code and fill fields that updataPersonInfo later sends
 * under key 12004. The avatar goes from camera or gallery to a crop and then to an upload under
 * key 1005. Back handling, a logout button and a Weibo authorization checkbox complete the screen.
 */
package com.fennenor.personinfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.ixvator.android.LoginActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.fennenor.activity.TabsAty;
import com.fennenor.citylist.CityList;
import com.fennenor.model.Get_user_informationModle;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.Get_user_informationParsing2;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.MyGridView;
import com.fennenor.view.MyMoreDialog;
import com.fennenor.view.SmartImageRoundCornerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人首页界面
 * */
public class Person_homePageAty extends BaseActivity implements
		OnClickListener {
	
	private ImageButton left_btn;
	private TextView center_title;

	private RelativeLayout name_edt_layout, mlayout_sign, mlayout_cotegroy,// 签名以及兴趣爱好
			mlayout_select_comm, mlayout_select_sex, mlayout_select_age,// 选择我的小区,选择性别,选择年龄
			tel_edt_layout;// 手机号
	private EditText sign_edt, tel_edt, medt_name;// 我的签名/手机号/姓名
	private MyGridView mGridView;
	private Button mbtn_cancellation;
	private TextView mtv_comm, mtv_sex, mtv_age;
	private SmartImageRoundCornerView mpic_head_portrait;// 头像

	private Set<String> po = new HashSet<String>();
	/**
	 * One toggle shared by the name and phone rows, so taps on either row flip the same flag. For
	 * example, tapping name sets it true and enables the name box, then tapping phone sets it
	 * false and disables the phone box.
	 */
	private boolean choose = false;
	/**
	 * Sends avatar uploads; the reply comes back to apiOnSuccess with key 1005.
	 */
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	/**
	 * Access token read once in onCreate, "-1" when none is stored; used for both the avatar
	 * upload and the profile update.
	 */
	private String token;
	/**
	 * Avatar URL sent on update; taken from the loaded profile and replaced by the URL returned
	 * from a successful upload.
	 */
	private String photoUrl = null;
	/**
	 * Neighborhood id from the profile; passed to the tag picker and used as the nid fallback in
	 * updataPersonInfo.
	 */
	private String mNeighborhoods_id = null;
	private String mNeighborhoods_name;
	/**
	 * louhao is the building number from the profile or the community picker; photoPath is the
	 * path of the cropped image.
	 */
	private String louhao,photoPath;
	private Intent mIntent;
	/**
	 * Starts as an empty model so the tag-picker handlers can read it before any profile has
	 * loaded.
	 */
	private Get_user_informationModle modle=new Get_user_informationModle();
	/**
	 * Filled only by the community picker; nid stays null until a pick is made.
	 */
	private String name,nid;
	private MyGridViewAdp adapter;
	private ArrayList<String> tagsList;
	/**
	 * Tag ids from the tag picker joined with "##"; null until the picker has returned.
	 */
	private String trueId;
	/**
	 * Shared directory, filled lazily the first time a photo is taken with storage mounted.
	 */
	public static File PHOTO_DIR = null;
	/**
	 * Assigned whenever a profile reply parses, whatever its code; while it is null, back
	 * navigation finishes without saving.
	 */
	private Get_user_informationParsing2 parsing;
	/**
	 * Written by the avatar download threads and read by the handler on message 9.
	 */
	private Bitmap httpBitmap;
	/**
	 * Image file to upload, set from the camera path or from the resized crop.
	 */
	private File file;
	/**
	 * Starts checked when a Weibo token is stored; checking it starts authorization.
	 */
	private CheckBox share_sina_checkbox;

	/*---------------------------- 新浪微博进行分享----------------------------*/
	private WeiboAuth mWeiboAuth;
	/**
	 * Weibo token loaded from settings; set to null after a confirmed remote logout.
	 */
	private Oauth2AccessToken mAccessToken;
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();
	private SsoHandler mSsoHandler;
	/*---------------------------- 新浪微博进行分享----------------------------*/
	
	private static final int AVATAR_CAMERA_WITH_DATA = 1;//由相机返回的 data 
	/**
	 * Request codes for onActivityResult; the tag picker (1109) and login (1234) use literals
	 * instead.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 2;//由手机相册内选择返回的 data
	private static final int PHOTO_REQUEST_CUT = 3; // 结果
	private static final int OBTAIN_CITY_NAME = 123456 ;

	private String mCode;
	/**
	 * Bound to the thread that built the activity, so the background avatar downloads post message
	 * 9 here to touch the view on that thread. The same message also releases the loading lock.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:// 设置头像
				releaseScreen();
				// When httpBitmap is null only the lock is released, and the view keeps whatever
				// setImageUrl showed; otherwise the bitmap is shown with corner radius 15.
				if (httpBitmap != null) {
					mpic_head_portrait.setImageBitmap(Utils.toRoundCorner(
							httpBitmap, 15));
				}
				break;
			}

		}
	};

	/**
	 * 头部初始化
	 * */
	private void InItTop() {
		// The title bar is its own layout group, so its back button and title are looked up inside
		// it.
		ViewGroup top_group = (ViewGroup) this
				.findViewById(R.id.person_homepage_layout_title_bar);
		left_btn = (ImageButton) top_group.findViewById(R.id.left_btn);
		center_title = (TextView) top_group.findViewById(R.id.center_title);
		left_btn.setOnClickListener(this);
		center_title.setText("个人信息");

	}

	/**
	 * 找控件
	 * */
	private void initView() {

		name_edt_layout = (RelativeLayout) findViewById(R.id.name_edt_layout);// 姓名
		mlayout_cotegroy = (RelativeLayout) findViewById(R.id.cotegroy);
		mbtn_cancellation = (Button) findViewById(R.id.cancellation);
		mGridView = (MyGridView) findViewById(R.id.my_GridView);// 布局
		mtv_comm = ((TextView) findViewById(R.id.location_comm_assignment));
		medt_name = ((EditText) findViewById(R.id.name_edt));
		mtv_sex = ((TextView) findViewById(R.id.sex_edt));
		tel_edt = ((EditText) findViewById(R.id.tel_edt));
		mtv_age = ((TextView) findViewById(R.id.age_edt));
		mtv_age.setText("");
		// The cursor stays hidden until the name row is tapped.
		medt_name.setCursorVisible(false);
		mpic_head_portrait = (SmartImageRoundCornerView) findViewById(R.id.head_portrait);// 头像

		mlayout_select_comm = (RelativeLayout) findViewById(R.id.select_comm);// 选择我的小区
		mlayout_select_sex = (RelativeLayout) findViewById(R.id.select_sex);// 选择我的性别
		mlayout_select_age = (RelativeLayout) findViewById(R.id.select_age);// 选择我的年龄
		tel_edt_layout = (RelativeLayout) findViewById(R.id.tel_edt_layout);
		
		share_sina_checkbox = (CheckBox) findViewById(R.id.share_sina_checkbox);
		
		mlayout_select_comm.setOnClickListener(this);// 点击事件的单击
		mlayout_cotegroy.setOnClickListener(this);
		mlayout_select_age.setOnClickListener(this);
		mlayout_select_sex.setOnClickListener(this);
		mpic_head_portrait.setOnClickListener(this);
		mbtn_cancellation.setOnClickListener(this);
		tel_edt_layout.setOnClickListener(this);
		name_edt_layout.setOnClickListener(this);
		
		/*------------------授权变量实例化------------------*/
    	mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", "");
    	
    	/*------------读取上次已保存的weiboToken------------*/
    	mAccessToken = SettingUtils.readAccessToken(this);
    	//查看token是否为空，为空则视为没授权
    	if(mAccessToken.getToken().equals("")){
    		// An empty stored token counts as not authorized. The checked state is set before the
    		// listener below is attached, so this line never starts an authorization itself.
    		share_sina_checkbox.setChecked(false);
    	}else {
    		share_sina_checkbox.setChecked(true);
		}
    	
    	/*------------点击sina授权按钮，调用授权接口------------*/
		share_sina_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener fires on every change, but only a change to checked starts Weibo
				// authorization; unchecking revokes nothing here.
				if(share_sina_checkbox.isChecked()){
					mWeiboAuth.anthorize(new AuthListener());
				}
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_homepage);
		//获取token
		token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		
		/*------------授权变量实例化------------*/
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", "");
		
		// Views must be found before getData fills them, so this order is required.
		InItTop();//头部
		initView();//控件
		getData();//数据
		
		/*------------点击GridView执行MyExpandListViewAty回调------------*/
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mIntent = new Intent(Person_homePageAty.this,MyExpandListViewAty.class);
				
				// The tag picker gets the current tags as a comma list: the server's attention
				// tags while trueId is null, otherwise trueId with "##" turned into commas, e.g.
				// "3##7" becomes "3,7".
				if (trueId==null &&Utils.IsNull(trueId)) {
					mIntent.putExtra("tags",modle.getAttention_tags());
				}else {
					mIntent.putExtra("tags",trueId.replace("##", ","));
				}
				mIntent.putExtra("id", mNeighborhoods_id);
				// Handled in onActivityResult under 1109.
				startActivityForResult(mIntent, 1109);
			}
		});
	}

	/**
	 * 获取资料
	 * */
	private void getData() {
		
		// The loading lock is taken only when online; the offline path below never takes it, and
		// the online reply releases it in apiOnSuccess.
		if (NetWorkHelpUtil.getInstance().hasNetWork(this)) {
			lockScreen("正在加载...");
		}
		// Key 1301228 is handed to hasTokenOverdue; when it returns true nothing is requested and
		// the form stays empty.
		boolean iso = hasTokenOverdue(1301228);// token过期
		
		if (!iso) {// token请求用户资料
			NetWorkRequest request = new NetWorkRequest(this);
			String token = SettingUtils.getInstance(Person_homePageAty.this)
					.getValue("access_token", "-1");
			// Online: the reply arrives in apiOnSuccess under the same key 1301228.
			if (NetWorkHelpUtil.getInstance().hasNetWork(this)) {
				/*------------请求用户资料------------*/			
				request.obtain_User_Information(1301228,
						null, token);

			} else {
				// Offline: rebuild from the raw JSON that apiOnSuccess cached under
				// "Person_homePagerModel"; with nothing cached only a toast is shown.
				String strMsg = SettingUtils
						.getInstance(Person_homePageAty.this).getValue(
								"Person_homePagerModel", null);

				if (strMsg != null) {
					Gson gson = new Gson();
					Get_user_informationParsing2 parsing = gson.fromJson(strMsg,Get_user_informationParsing2.class);
					modle = parsing.getData();

					louhao = modle.getFloor_num();// 楼号
					mNeighborhoods_id = modle.getNeighborhoods_id();// 小区的id
					mNeighborhoods_name = modle.getNeighbor_name();// 小区的名字

					// An empty age passes -1 to Utils.paserAge, while sex goes straight through
					// Integer.parseInt.
					mtv_age.setText(Utils.paserAge(Utils.IsNull(modle.getAge()) ? -1 : Integer.parseInt(modle
							.getAge())));// 年龄
					mtv_sex.setText(Utils.paserSexToText((Integer.parseInt(modle
							.getSex()))));// 性别

					// The community line is shown only when both the neighbor name and the floor
					// number are present; name X and floor "3" give "X 3".
					if (!Utils.IsNull(modle.getNeighbor_name())
							&& !Utils.IsNull(modle.getFloor_num())) {
						mtv_comm.setText(modle.getNeighbor_name() + " "
								+ modle.getFloor_num());
					}

					mpic_head_portrait.setImageUrl(modle.getPhoto());
					medt_name.setText(modle.getNickname());

					photoUrl = modle.getPhoto().toString();
					tel_edt.setText(modle.getPhone());
					String tags = modle.getAttention_tags();
					Log.i("dev_a", "tags=" + modle.getAttention_tags());
					int commaIndex = tags.indexOf(",");
					Log.i("dev_a", "commaIndex=" + commaIndex);
					ArrayList<HashMap<String, String>> mdata = new ArrayList<HashMap<String, String>>();// 数据源

					// Tags arrive as one comma list. With no comma there is a single tag, skipped
					// when empty; otherwise each split piece becomes a grid cell under map key
					// "key", so "a,b" gives two cells. The adapter is rebuilt on each pass, and
					// the last one set holds every piece.
					if (tags.indexOf(",") == -1) {
						if (!Utils.IsNull(tags)) {
							Log.i("dev_a", "能進去");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("key", tags);
							mdata.add(map);
							adapter = new MyGridViewAdp(
									Person_homePageAty.this, mdata);
							mGridView.setAdapter(adapter);

						}

					} else {
						String[] data = tags.split(",");
						for (int i = 0; i < data.length; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Log.i("dev_a", "能分离开吗:" + data[i]);
							map.put("key", data[i]);
							mdata.add(map);
							adapter = new MyGridViewAdp(
									Person_homePageAty.this, mdata);
							mGridView.setAdapter(adapter);

						}

					}

				} else {

					Toast.makeText(Person_homePageAty.this, "请联网后查看",
							Toast.LENGTH_SHORT).show();

				}
			}
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Gson gson = new Gson();
		// Dispatches network replies by the key given at request time: 1301228 is the profile
		// load, 12004 the profile update and 1005 the avatar upload.
		switch (key) {
		case 1301228:// 获取数据

			Log.i("dev_a", "获取个人信息的json:" + strMsg);
			releaseScreen();
			try {
				// The raw reply is cached before parsing so getData can rebuild the form offline,
				// even when the parsing below fails.
				SettingUtils.getInstance(Person_homePageAty.this).saveValue("Person_homePagerModel", strMsg);
				// The field is set before the code check, which is what back handling reads as
				// "profile loaded".
				parsing = gson.fromJson(strMsg,Get_user_informationParsing2.class);
				if (parsing.getCode() == 0) {
					modle = parsing.getData();
					louhao = modle.getFloor_num();// 楼号
					mNeighborhoods_id = modle.getNeighborhoods_id();// 小区的id
					mNeighborhoods_name = modle.getNeighbor_name();// 小区的名字
					
					// Neighborhood id and name are also kept in settings, where logout clears
					// them.
					SettingUtils.getInstance(this).saveValue("neighbor_id", mNeighborhoods_id);
					SettingUtils.getInstance(this).saveValue("neighbor_name", mNeighborhoods_name);

					mtv_age.setText(Utils.paserAge(Utils.IsNull(modle.getAge()) ? -1 : Integer.parseInt(modle.getAge())));// 年龄
					mtv_sex.setText(Utils.paserSexToText((Integer.parseInt(modle.getSex()))));// 性别

					if (!Utils.IsNull(modle.getNeighbor_name())&& !Utils.IsNull(modle.getFloor_num())) {
						mtv_comm.setText(modle.getNeighbor_name() + " "+ modle.getFloor_num());
					}

					medt_name.setText(modle.getNickname());
					mpic_head_portrait.setImageUrl(modle.getPhoto());

					// 获取头像Bitmap
					photoUrl = modle.getPhoto().toString();
					// Downloads the avatar off the main thread; message 9 shows it and releases
					// the lock.
					new Thread(new Runnable() {

						@Override
						public void run() {
							httpBitmap = Utils.getHttpBitmap(modle.getPhoto()
									.toString());
							handler.sendEmptyMessage(9);
						}
					}).start();
					tel_edt.setText(modle.getPhone());
					String tags = modle.getAttention_tags();
					Log.i("dev_a", "tags=" + modle.getAttention_tags());
					int commaIndex = tags.indexOf(",");
					Log.i("dev_a", "commaIndex=" + commaIndex);
					ArrayList<HashMap<String, String>> mdata = new ArrayList<HashMap<String, String>>();// 数据源
					if (tags.indexOf(",") == -1) {

						if (!Utils.IsNull(tags)) {
							Log.i("dev_a", "能進去");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("key", tags);
							mdata.add(map);
							adapter = new MyGridViewAdp(
									Person_homePageAty.this, mdata);
							mGridView.setAdapter(adapter);

						}

					} else {

						String[] data = tags.split(",");
						for (int i = 0; i < data.length; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Log.i("dev_a", "能分离开吗:" + data[i]);
							map.put("key", data[i]);
							mdata.add(map);
							adapter = new MyGridViewAdp(
									Person_homePageAty.this, mdata);
							mGridView.setAdapter(adapter);

						}

					}

				}
			} catch (JsonSyntaxException e) {
				// Malformed JSON or missing fields are only printed, and the form keeps what it
				// had.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case 12004:
			// 更新信息
			Log.e("dev_b", "更新信息：" + strMsg);

			try {
				Get_user_informationParsing2 parsing = gson.fromJson(strMsg,Get_user_informationParsing2.class);
				// Only code 0 finishes the screen, so a back press that starts a save leaves the
				// screen here. Any other code shows the code and keeps the screen open.
				if (parsing.getCode() == 0) {
					releaseScreen();
					showShortToast("更新信息成功");
					finish();
				}else {
					releaseScreen();
					showShortToast("更新信息失败，错误:" + parsing.getCode());
				}
			} catch (JsonSyntaxException e1) {
				Log.e("error", e1.toString());
			} catch (NullPointerException e2) {
				Log.e("error", e2.toString());
			}
			break;
		case 1005:
			Log.i("dev_e", "上传图片的返回数据：" + strMsg);
			// Locks again while the new avatar downloads; message 9 releases the lock, and a
			// nonzero code releases it right away.
			lockScreen("");
			// This local shadows the parsing field for the rest of the switch, so the field keeps
			// the last profile result.
			final UplodeImageParsing parsing = gson.fromJson(strMsg,UplodeImageParsing.class);
			if(parsing.getCode() != 0){
				releaseScreen();
				showShortToast("上传失败");
				break;
			}
			// The uploaded image URL becomes the avatar that updataPersonInfo sends.
			photoUrl = parsing.getData().getUrl();

			new Thread(new Runnable() {
				@Override
				public void run() {
					httpBitmap = Utils.getHttpBitmap(parsing.getData().getUrl());
					handler.sendEmptyMessage(9);
				}
			}).start();
			break;
		

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:// 左侧返回按钮
			// With no profile reply yet, or no network, the screen closes without saving.
			// Otherwise updataPersonInfo sends the update, and the screen closes only when the
			// 12004 reply reports success.
			if (parsing == null) {
				finish();
				return;
			}
			
			if (!NetWorkHelpUtil.getInstance().hasNetWork(this)) {
				finish();
				return;
			}
			updataPersonInfo();
			break;
		case R.id.select_comm:// 选择我的小区
			mIntent = new Intent(this,CityList.class);
			startActivityForResult(mIntent, OBTAIN_CITY_NAME);
			break;
		case R.id.head_portrait:// 点击头像,上传图片
			showUploadPicRem();
			break;
		case R.id.name_edt_layout:// 修改名字
			// The cursor becomes visible on the first tap; whether the box is editable follows the
			// shared choose flag.
			medt_name.setCursorVisible(true);
			choose = !choose;
			if (choose) {
				medt_name.setEnabled(true);
			} else {
				medt_name.setEnabled(false);
			}
			break;
		case R.id.select_sex:// 选择性别
			showSelectSexDialog();
			break;
		case R.id.select_age:// 选择年龄
			showSelectAgeDialog();
			break;
		case R.id.tel_edt_layout:// 点击手机号执行该事件,可以修改手机号
			choose = !choose;
			if (choose) {
				tel_edt.setEnabled(true);
			} else {
				tel_edt.setEnabled(false);
			}
			break;
		case  R.id.cotegroy://点击某一项
			mIntent = new Intent(this,MyExpandListViewAty.class);
			
			// Same tag source rule as the grid click set up in onCreate.
			if (trueId==null &&Utils.IsNull(trueId)) {
				mIntent.putExtra("tags",modle.getAttention_tags());
			}else {
				mIntent.putExtra("tags",trueId.replace("##", ","));
			}
			mIntent.putExtra("id", mNeighborhoods_id);
			startActivityForResult(mIntent, 1109);
			break;
		case R.id.cancellation: // 注销
			/* 将控件上的值进行清除 */
			clearControlsData();
			// Logout clears the form first, then sets each stored session, location and
			// neighborhood key to null.
			SettingUtils set = SettingUtils.getInstance(getApplicationContext());
			set.saveValue("neighboring_communities_setting", null);
			set.saveValue("access_token", null);
			set.saveValue("refresh_token", null);
			set.saveValue("create_time", null);
			set.saveValue("expire_time", null);
			set.saveValue("user_id", null);
			set.saveValue("UID", null);
			set.saveValue("pwd", null);
			set.saveValue("isFirst", null);
			set.saveValue("city_id", null);
			
			set.saveValue("neighbor_id", null);
			set.saveValue("neighbor_name", null);
			
			// Remote Weibo logout runs only with a valid session; its listener clears all settings
			// once the server confirms.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
	            LogoutAPI logoutAPI = new LogoutAPI(mAccessToken);
	            logoutAPI.logout(mLogoutRequestListener);
	        }
			showShortToast("注销成功");
			Intent intent =new Intent(this,LoginActivity.class);
			// Login opens for a result; a RESULT_OK return under 1234 opens TabsAty.
			startActivityForResult(intent, 1234);
			break;
		}
	}


	/**
	 * 从新浪微博退出授权
	 */
	private class LogOutRequestListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            // Logout counts as confirmed only when the reply's "result" string equals "true" in
            // any case; then every setting is cleared and the token dropped. SDK errors are
            // ignored.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");
                    if ("true".equalsIgnoreCase(value)) {
                    	SettingUtils.clear(Person_homePageAty.this);
                        mAccessToken = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onWeiboException(WeiboException e) {}
    }
    
    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
        	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session is saved and keeps the box checked; otherwise the toast adds
            // the returned "code" when there is one.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                SettingUtils.writeAccessToken(Person_homePageAty.this, mAccessToken);
                
                Log.e("dev_b", "我是新浪token");
                share_sina_checkbox.setChecked(true);
                showShortToast("授权成功");
                
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                showShortToast(message);
                
            }
        }

        @Override
        public void onCancel() {
        	// Unchecking here starts nothing, since the change listener acts only on checked.
        	share_sina_checkbox.setChecked(false);
        	showShortToast("取消授权");
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	showShortToast("请绑定新浪微博帐号");
        	
        }
    }

	/**
	 * 选择年龄
	 * */
	private void showSelectAgeDialog() {
		// Each of the six buttons writes a fixed label; the labels must match getAgeIdByName
		// exactly, or the update sends "-1".
		final MyMoreDialog myDialog = new MyMoreDialog(this);
		myDialog.setOneBtnText("20岁以下");
		myDialog.setTwoBtnText("20-29岁");
		myDialog.setThreeBtnText("30-39岁");
		myDialog.setFourBtnText("40-49岁");
		myDialog.setFiveBtnText("50-59岁");
		myDialog.setSixBtnText("60岁以上");
		myDialog.setOnButtonOneClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				mtv_age.setText("20岁以下");

			}
		});
		myDialog.setOnButtonTwoClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				mtv_age.setText("20-29岁");

			}
		});
		myDialog.setOnButtonThreeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				mtv_age.setText("30-39岁");

			}
		});
		myDialog.setOnButtonFourClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				mtv_age.setText("40-49岁");

			}
		});
		myDialog.setOnButtonFiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				mtv_age.setText("50-59岁");

			}
		});
		myDialog.setOnButtonSixClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				mtv_age.setText("60岁以上");
			}
		});
		myDialog.show();
	}

	
	/**
	 * 选择性别
	 * */
	private void showSelectSexDialog() {
			// The top and bottom buttons write "男" and "女", which getSexIdByName turns into "1"
			// and "2"; cancelling leaves the field as it was.
			final CommonRemDialog dialog = new CommonRemDialog(this);
			dialog.setTopBtnText("男");
			dialog.setDownBtnText("女");
			dialog.setCancelBtnText("取消");

			dialog.setOnButtonTopClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					mtv_sex.setText("男");
				}
			});

			dialog.setOnButtonDownClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					mtv_sex.setText("女");
				}
			});

			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();

				}
			});

			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}

		}


	/**
	 * 显示上传头像的弹框
	 * */
	public void showUploadPicRem() {
		// The top button leads to the camera and the bottom one to the gallery; both flows go on
		// to crop and upload through onActivityResult.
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

					// 打开图片库选择照片
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					startActivityForResult(intent,AVATAR_PHOTO_PICKED_WITH_DATA);

				} catch (final ActivityNotFoundException e) {

					Toast.makeText(Person_homePageAty.this, "没有找到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}


	
	/**
	 * 拍照，照片写到指定文件
	 *  */
	protected void doTakePhoto() {
		try {
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes user_head.jpg at the external storage root. onActivityResult
			// rebuilds the same path, so the two names must stay in step.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_head.jpg")));//将拍摄到的照片 返回给指定文件
			startActivityForResult(intent,AVATAR_CAMERA_WITH_DATA);
		} catch (final Exception e) {

			Toast.makeText(Person_homePageAty.this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}



	private void doPickPhotoAction() {

		final String status = Environment.getExternalStorageState();
		// The camera is offered only when external storage is mounted, since the photo is written
		// there.
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}

			doTakePhoto();

		} else {
			
			Toast.makeText(Person_homePageAty.this, "没有可用的存储卡",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 头像上传
	 * */
	private void UpLoadImag() {
		Log.e("dev_e", "头像上传的file=" + file);
		// The reply comes back to apiOnSuccess under 1005; the two "1" arguments are passed as
		// they are.
		imagesRequest.UpLoadImgAvatar(1005, token, file,"1", "1");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK is ignored for every request code, including a login
		// screen closed without success.
		if (resultCode != Activity.RESULT_OK) {																
			return;
			
		}
		switch (requestCode) {	
		case AVATAR_CAMERA_WITH_DATA: // 摄像头拍照															
			file = new File(Environment.getExternalStorageDirectory() + "/user_head.jpg");
			Log.e("dev_b", file + "来哦来哦");
			// The camera output is read from the file doTakePhoto asked for, not from data.
			startPhotoZoom(Uri.fromFile(file));
			break;
		case AVATAR_PHOTO_PICKED_WITH_DATA: // 手机相册
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTO_REQUEST_CUT: // 结果
			if (data != null) {
				setPicToView(data);
			}
			break;
		case OBTAIN_CITY_NAME: // 选择小区返回的数据
			// Extras NID, NNAME and LUOHAO carry the chosen community id, name and building, shown
			// as name, two spaces, building.
			nid = data.getExtras().getString("NID");
			name = data.getExtras().getString("NNAME");
			Log.e("dev_c", data.getExtras().getString("NNAME"));
			louhao = data.getStringExtra("LUOHAO"); // 楼号
			mtv_comm.setText(name + "  " + louhao);
			break;
		case 1109:
			if (data != null) {
				tagsList = data.getStringArrayListExtra("tags");
				trueId = data.getStringExtra("trueId");
				// 添加到布局上
				String allTeg = null;
				// allTeg starts as null, so the concatenation begins with the text "null". Tags
				// ["a","b"] give "nulla,b,", and substring(4, length-1) yields "a,b" for addView.
				for (int k = 0; k < tagsList.size(); k++) {
					allTeg += tagsList.get(k) + ",";
				}
				if (allTeg != null && !Utils.IsNull(allTeg)) {
					// 去掉开头的"null"和结尾的逗号
					addView(allTeg.substring(4, allTeg.length()-1));

				}
				Log.i("jj", "ios="
						+ data.getStringArrayListExtra("tags").toString());
				/*----------------------------------新浪微博分享---------------------------------*/
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}

			}

			break;
		case 1234:
			Log.i("dev_d", "进去了1234");
			// After a successful login the main tabs open.
			mIntent = new Intent(this, TabsAty.class);
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a square 150x150 crop returned inside the result; the
		// reply comes back as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */

	private void setPicToView(Intent picdata) {

		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop result is turned into a path, passed to ImageUtil.getimage with 160 and
			// 160, and the resulting file is uploaded at once.
			photoPath = ImageUtil.getPhotoPath(this, picdata);
			file = ImageUtil.getimage(photoPath, 160, 160);
			Log.e("dev_b", file + "这个呃？");
			UpLoadImag();
		}
	}
	
	
	
	/**
	 * 添加标签
	 * */
	private void addView(String tags) {
		// Same splitting as the profile load, but for the comma list from the tag picker. An empty
		// string adds nothing and leaves the old adapter in place.
		ArrayList<HashMap<String, String>> mdata = new ArrayList<HashMap<String, String>>();// 数据源
		
		if (tags.indexOf(",") == -1) {

			if (!Utils.IsNull(tags)) {
				Log.i("dev_a", "能進去");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", tags);
				mdata.add(map);
				adapter = new MyGridViewAdp(Person_homePageAty.this, mdata);
				mGridView.setAdapter(adapter);
				
			}
			
		} else {
			
			String[] data = tags.split(",");
			for (int i = 0; i < data.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Log.i("dev_a", "能分离开吗:" + data[i]);
				map.put("key", data[i]);
				mdata.add(map);
				adapter = new MyGridViewAdp(Person_homePageAty.this, mdata);
				mGridView.setAdapter(adapter);

			}

		}
		
	}

	/**
	 * 根据URI获得路径
	 * */
	public String getPath(Uri uri) {
		// Queries MediaStore for the DATA column of the URI and returns it from the first row; a
		// null URI returns null.
		if (uri != null && !uri.getAuthority().equals("")) {
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(Media.DATA); // 返回存储路径
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}



	/**
	 * 更新用户信息
	 */
	private void updataPersonInfo() {
		// Key 12004 is passed to hasTokenOverdue; when it returns true nothing is sent.
		boolean iso = hasTokenOverdue(12004);// token过期
		if (!iso) {// 未过期
			NetWorkRequest request = new NetWorkRequest(this);
			// Without a new community pick, the neighborhood id from the profile is sent.
			if (nid==null) {
				nid=mNeighborhoods_id;
			}
			
			Log.i("dev_d", "data.getNeighbor_name="+modle.getNeighbor_name());
			Log.i("dev_d", "mtv_comm.getText()="+mtv_comm.getText().toString());
			Log.i("dev_d", "medt_name.getText().toString()="+medt_name.getText().toString());
			// The checks run in order and stop at the first failure with a toast, leaving the
			// screen open: community text, then avatar, then name. The avatar counts as missing
			// only when photoUrl is empty and the profile also has no photo.
			if (Utils.IsNull(mtv_comm.getText().toString())) {
				showShortToast("请选择您所在的小区");
				
			}else if (Utils.IsNull(photoUrl)&&modle.getPhoto()==null) {
				showShortToast("请上传头像");

			} else if (Utils.IsNull(medt_name.getText().toString())) {
				showShortToast("请输入您的姓名");

			} else {
				Log.e("dev_e", "updataUserInfomationNew="+photoUrl);
				// The age label becomes its id with spaces removed, and the sex label becomes "1",
				// "2" or "0".
				request.updataUserInfomationNew(12004,
						token, medt_name.getText().toString(), photoUrl,
						getAgeIdByName(mtv_age.getText().toString()).trim().replace(" ", ""),
						getSexIdByName(mtv_sex.getText().toString()),
						tel_edt.getText().toString(), nid, louhao
						);

			}

		}

	}




	/**
	 * 清除控件上的值
	 * */
	private void clearControlsData() {

		medt_name.setText(null);
		mtv_age.setText(null);
		mtv_comm.setText(null);
		tel_edt.setText(null);
		mtv_sex.setText(null);
		// The avatar view gets the default drawable as its background.
		mpic_head_portrait.setBackgroundResource(R.drawable.head_btn);
	}

	/**
	 * 性别
	 * */
	private String getSexIdByName(String name) {
		Log.i("dev_a", "-----------sexName=" + name);
		// "男" gives "1", "女" gives "2", and anything else, including empty text, gives "0".
		if (name.equals("男"))
			return "1";
		else if (name.equals("女"))
			return "2";
		else
			return "0";

	}


	/**
	 * 年龄
	 * */
	private String getAgeIdByName(String ageName) {
		Log.i("dev_a", "---------ageName=" + ageName);
		// The six dialog labels map in order to "0" through "5"; anything else, such as empty text
		// after logout, gives "-1".
		if (ageName.equals("20岁以下")) {
			return "0";

		} else if (ageName.equals("20-29岁")) {
			return "1";
		} else if (ageName.equals("30-39岁")) {
			return "2";
		} else if (ageName.equals("40-49岁")) {
			return "3";
		} else if (ageName.equals("50-59岁")) {
			return "4";
		} else if (ageName.equals("60岁以上")) {
			return "5";
		}
		return "-1";

	}

	/**
	 * 返回键的事件
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; repeats from a held key go to the default handling. The
		// rules match the title back button, and false is returned after the screen has closed or
		// the save has started.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			if (parsing == null) {
				finish();
				return false;
			}
			if (!NetWorkHelpUtil.getInstance().hasNetWork(this)) {
				finish();
				return false;
			}
			updataPersonInfo();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 姓名的过滤器
	private InputFilter inputFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// With start 0: dest holds 38 bytes and two 3-byte CJK characters are typed. 44 >
				// 40 drops one character, 41 > 40 drops the other, and an empty insertion is
				// returned.
				while (true) {
					SpannableStringBuilder nameSFilter = new SpannableStringBuilder(
							dest).replace(dstart, dend, source.subSequence(
							start, end));
					boolean flag = nameSFilter.toString()
							.getBytes("UTF-8").length > 40;

					if (flag) {
						end = end - 1;
						source = source.subSequence(start, end);
					} else {
						break;
					}
				}

				// The trimmed source replaces what was typed; input that already fits is returned
				// unchanged.
				return source;
			} catch (UnsupportedEncodingException e) {

			}
			return "Exception";
		}
	};
}
