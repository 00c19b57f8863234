/*
 * Collects a new user's profile (community, avatar, name, phone, sex, age range and tags), submits
 * it to the server, and opens the main tab screen once the server accepts it. Fields are filled by
 * child activities through onActivityResult (community picker, tag picker, and camera or gallery
 * followed by the system crop) and by in-page dialogs for sex and age. A cropped avatar is
 * uploaded right away, and the URL in the 1005 reply is stored in photoUrl, which updataPersonInfo
 * requires before it sends request 12004. Replies come back in apiOnSuccess, keyed by the request
 * code passed to each request. A checkbox can start Weibo authorization, and the resulting token
 * is saved through SettingUtils.
 */
package com.fennenor.personinfo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.fennenor.activity.TabsAty;
import com.fennenor.citylist.CityList;
import com.fennenor.model.Get_user_informationModle;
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
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

/**
 *	更新用户信息 第一次
 */
public class Person_homePageFirst_RegAty extends BaseActivity implements OnClickListener{

	/**
	 * Request code for the community picker; its result carries the NID, NNAME and LUOHAO extras
	 * that onActivityResult reads.
	 */
	private static final int OBTAIN_CITY_NAME = 1234;
	
	private ImageButton left_btn, right_btn;
	
	private TextView center_title;
	
	private Intent mIntent;
	
	/**
	 * Read once in onCreate from stored settings, or "-1" if none is stored; sent with both the
	 * avatar upload and the profile update.
	 */
	private String token;

	private RelativeLayout mlayout_select_comm, mlayout_select_sex, mlayout_select_age, mlayout_sign, mlayout_cotegroy, 
	name_edt_layout, tel_edt_layout;
	
	private TextView mtv_comm, mtv_sex, mtv_age;
	
	private EditText medt_name, tel_edt;
	
	private SmartImageRoundCornerView mpic_head_portrait;
	
	private Button mbtn_cancellation;
	private MyGridView mGridView;
	
	private CheckBox share_sina_checkbox;
	
	private WeiboAuth mWeiboAuth;
	private SsoHandler  mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private String mCode;
	

	private String phone;
	
 /**
  * Static, so it is filled at most once per process, lazily, by doPickPhotoAction with the
  * external cache directory.
  */
 public static  File PHOTO_DIR = null ;
	
	private static final int PHOTO_REQUEST_CUT = 3;

	//切换姓名、电话输入框是否可编辑
	private boolean choose=false;

	/**
	 * Gallery and camera results both go to startPhotoZoom, and the cropped image then returns
	 * under PHOTO_REQUEST_CUT.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	private Get_user_informationModle data;
	
	/**
	 * Created at field initialization with this activity as its context; upload replies arrive in
	 * apiOnSuccess under type 1005.
	 */
	public UploadImagesRequest imagesRequest=new UploadImagesRequest(this);
	
	/**回传回来的图片*/
	private String photoUrl=null,photoPath;
	
	/**
	 * After a camera shot this holds the raw capture; setPicToView replaces it with the file from
	 * ImageUtil.getimage before the upload.
	 */
	private File file;//需要上传的文件
	private String mNeighborhoods_id = null;
	/**
	 * nid and louhao come from the community picker and are sent as the last two arguments of the
	 * profile update.
	 */
	private String nid;
	private String louhao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_homepage);
		// The token must be read before any request is built, which is why this runs before the
		// views are set up.
		token = SettingUtils.getInstance(Person_homePageFirst_RegAty.this).getValue("access_token", "-1");
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.app-site.example", "");
		InItTop();
		initView();
		
		// Tapping any tag cell reopens the tag picker with request 1109, passing mNeighborhoods_id
		// as "id"; the picker's result rebuilds the whole grid.
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mIntent = new Intent(Person_homePageFirst_RegAty.this, MyExpandListViewAty.class);
				mIntent.putExtra("id", mNeighborhoods_id);
				startActivityForResult(mIntent, 1109);
			}
			
		});
		
	}

	private void InItTop(){
		// The title-bar buttons are looked up inside the included bar layout, so ids such as
		// left_btn resolve within that bar.
		ViewGroup v = (ViewGroup) findViewById(R.id.person_homepage_layout_title_bar);
		left_btn = (ImageButton) v.findViewById(R.id.left_btn);
		center_title = (TextView) v.findViewById(R.id.center_title);
		right_btn = (ImageButton) v.findViewById(R.id.right_btn);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		right_btn.setVisibility(View.VISIBLE);
		// right_btn shows a check icon; onClick routes it to updataPersonInfo, which submits the
		// form.
		right_btn.setImageResource(R.drawable.yes_icon);
		center_title.setText("个人主页");
	}

	private void initView() {
		
		name_edt_layout = (RelativeLayout) findViewById(R.id.name_edt_layout);
		mlayout_cotegroy = (RelativeLayout) findViewById(R.id.cotegroy);
		
		mbtn_cancellation = (Button) findViewById(R.id.cancellation);
		// The cancellation button is hidden on this first-registration page.
		mbtn_cancellation.setVisibility(View.GONE);
		mGridView = (MyGridView) findViewById(R.id.my_GridView);
		
		mtv_comm = (TextView) findViewById(R.id.location_comm_assignment);
		medt_name = (EditText) findViewById(R.id.name_edt);
		mtv_sex = (TextView) findViewById(R.id.sex_edt);
		tel_edt = (EditText) findViewById(R.id.tel_edt);
		mtv_age = (TextView) findViewById(R.id.age_edt);
		mpic_head_portrait = (SmartImageRoundCornerView) findViewById(R.id.head_portrait);
		mlayout_select_comm = (RelativeLayout) findViewById(R.id.select_comm);
		mlayout_select_sex = (RelativeLayout) findViewById(R.id.select_sex);
		mlayout_select_age = (RelativeLayout) findViewById(R.id.select_age);
		tel_edt_layout = (RelativeLayout) findViewById(R.id.tel_edt_layout);
		share_sina_checkbox = (CheckBox) findViewById(R.id.share_sina_checkbox);
		
		mlayout_select_comm.setOnClickListener(this);
		mlayout_cotegroy.setOnClickListener(this);
		mlayout_select_age.setOnClickListener(this);
		mlayout_select_sex.setOnClickListener(this);
		mpic_head_portrait.setOnClickListener(this);
		tel_edt_layout.setOnClickListener(this);
		name_edt_layout.setOnClickListener(this);
		
		
		
		// The phone number passed in the launching intent's "phone" extra is pre-filled into the
		// phone field.
		phone = getIntent().getStringExtra("phone");
		tel_edt.setText(phone);
		
		
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.app-site.example", "");
		mAccessToken = SettingUtils.readAccessToken(this);
		
		
		// The box starts checked only when a stored Weibo token is non-empty. This runs before the
		// listener is attached, so the initial state does not start authorization.
		if(mAccessToken.getToken().equals("")){
			share_sina_checkbox.setChecked(false);
		}else{
			share_sina_checkbox.setChecked(true);
		}
		
	
		share_sina_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a change to checked starts authorization; unchecking leaves the stored
				// token as it is.
				if(share_sina_checkbox.isChecked()){
					
					mWeiboAuth.anthorize(new AuthListener());
				}
			}
		});
		

	}
	
	
	@Override
	public void apiOnSuccess(int type, String strMsg) {
		super.apiOnSuccess(type, strMsg);
		Gson gson = new Gson();
		// Each case matches the request code that was passed when the call was made.
		switch (type) {
		
		case 1005://上传图片
			Log.i("RegInfo","上传图片的返回数据："+strMsg);
			try {
				UplodeImageParsing parsing=gson.fromJson(strMsg, UplodeImageParsing.class);
				// Holds the uploaded avatar URL. If the parse yields a null data object, the
				// NullPointerException is caught below and shows a check-the-image toast. On a
				// syntax error, photoUrl keeps its previous value.
				photoUrl=parsing.getData().getUrl();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				showShortToast("请检查图片");
			}
			
			
			break;
			
		case 12004:
			Log.i("RegInfo", "更新信息："+strMsg);
			try {
				Get_user_informationParsing2 parsing=gson.fromJson(strMsg, Get_user_informationParsing2.class);
				
				// Code 0 means success. finish() removes this page from the back stack, so Back
				// from TabsAty does not return here.
				if (parsing.getCode() == 0) {
					releaseScreen();
					showShortToast("更新信息成功");
					Intent intent = new Intent(Person_homePageFirst_RegAty.this, TabsAty.class);
					startActivity(intent);
					finish();
				} else {
					releaseScreen();
					// Any other code is shown to the user next to the failure message.
					showShortToast("更新信息失败"+"，错误:"+parsing.getCode());
				}
			} catch (JsonSyntaxException e) {
				showShortToast("更新信息失败");
			} catch (NullPointerException e) {
				showShortToast("更新信息失败");
			}
			break;

		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_comm:
			mIntent = new Intent(this, CityList.class);
			startActivityForResult(mIntent, OBTAIN_CITY_NAME);
			break;
		case R.id.right_btn:
			
			updataPersonInfo();
			
			break;
		case R.id.head_portrait:
			showUploadPicRem();
			break;
			
		case R.id.name_edt_layout:
			// Both the name row and the phone row flip this one flag. For example, tapping name
			// sets choose to true and enables name; tapping phone next sets it to false and
			// disables phone.
			choose=!choose;
			if(choose){
				medt_name.setEnabled(true);
			}else{
				medt_name.setEnabled(false);
			}
		break;
		case R.id.select_sex:
			showSelectSexDialog();
			break;
		case R.id.select_age:
			showSelectAgeDialog();
			break;
		case R.id.tel_edt_layout:
			choose=!choose;
			if(choose){
				tel_edt.setEnabled(true);
			}else{
				tel_edt.setEnabled(false);
			}
		break;
			
		// The same tag picker as a grid tap, except that no "id" extra is passed.
		case R.id.cotegroy://选择标签
			mIntent = new Intent(this,MyExpandListViewAty.class);
			startActivityForResult(mIntent, 1109);
			break;
		}
	}

	/**
	 *  选择年龄
	 */
	private void showSelectAgeDialog() {
		// Each of the six buttons closes the dialog and writes its label. getAgeIdByName matches
		// these exact labels, so the two lists must stay in sync.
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
	 *性别选择
	 */
	private void showSelectSexDialog() {
		// The labels 男 and 女 are mapped by getSexIdByName to "1" and "2".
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
			public void onCancel(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		
		// The guard shows the dialog only if it is not already showing.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void showUploadPicRem() {
		
		final CommonRemDialog dialog = new CommonRemDialog(this);
		// The top button, labelled take photo, goes through doPickPhotoAction to the camera; the
		// bottom button opens the image gallery.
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
				 try
			        {
			            Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);  
			            intent.setType("image/*");  
			            startActivityForResult(intent, AVATAR_PHOTO_PICKED_WITH_DATA);
			        }
			        catch(ActivityNotFoundException e)
			        {
			            Toast.makeText(Person_homePageFirst_RegAty.this, "没有找到照片", Toast.LENGTH_SHORT).show();
			        }
			}
			
		});
		
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		
	}
	
	/**
	 * The camera writes a full-size user_head.jpeg to the root of external storage. The
	 * AVATAR_CAMERA_WITH_DATA branch rebuilds the same path, so the two file names must match. Any
	 * exception, including a missing camera app, ends in a toast.
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take the head photo
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/* 指定调用相机拍照后照片的储存路径 */
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_head.jpeg")));
			startActivityForResult(intent, AVATAR_CAMERA_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}

	private void doPickPhotoAction() {

		// The camera is launched only while external storage is mounted, because the capture is
		// written there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null)
				PHOTO_DIR = BitmapCommonUtils
						.getExternalCacheDir(this);
			doTakePhoto();

		} else {
			Toast.makeText(this, "没有可用的存储卡",
					Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 上传图片
	 */
	private void UpLoadImag() {
		// The upload runs only when hasTokenOverdue(1005) returns false; the reply sets photoUrl
		// in apiOnSuccess.
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			imagesRequest.UpLoadImgAvatar(1005,
					token,// 回传 token 值
					file, // 需要上传的文件
					"1",
					"1"	);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every non-OK result, such as the user backing out, is ignored for all request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AVATAR_PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case OBTAIN_CITY_NAME:
				nid = data.getExtras().getString("NID");
				String name =  data.getExtras().getString("NNAME");
				Log.e("RegCity", data.getExtras().getString("NNAME"));
				louhao = data.getStringExtra("LUOHAO");
				// The community name and building are shown separated by two spaces; nid and
				// louhao are kept for the update request.
				mtv_comm.setText(name + "  " + louhao);
				break;
			case PHOTO_REQUEST_CUT:// 返回的结果
				if (data != null) {
					setPicToView(data);
				}
				break;
			case AVATAR_CAMERA_WITH_DATA:// 照相
				// The camera result reads the file the camera wrote rather than the returned
				// intent, because EXTRA_OUTPUT was set.
				file = new File(Environment.getExternalStorageDirectory() + "/user_head.jpeg");

				startPhotoZoom(Uri.fromFile(file));
				
				break;

			case 1109:
				ArrayList<String> tagsList = data.getStringArrayListExtra("tags");
				String tags = null;
				// A comma follows each element, starting from a null String, so the list [a, b]
				// produces "nulla,b," and the substring below turns it into "a,b".
				for(int i=0; i<tagsList.size(); i++){
					tags = tags + tagsList.get(i) + ",";  
				}
				
				// 去掉开头的 "null" 和末尾的逗号
				addView(tags.substring(4, tags.length() - 1));
				Log.i("jj","ios="+data.getStringArrayListExtra("tags").toString());
				
				// Any 1109 result is also passed to the Weibo SSO handler when one exists.
				if(mSsoHandler != null)
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	  
	 //调用系统图片裁剪  
    private void startPhotoZoom(Uri uri) {  
    	
        // The system crop is asked for a 1:1 square, 150 by 150 pixels. With return-data set, the
        // cropped image comes back in the result's extras under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // crop=true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");  
  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
  
        // outputX,outputY 是剪裁图片的宽高  
        intent.putExtra("outputX", 150);  
        intent.putExtra("outputY", 150);
        
        
        intent.putExtra("return-data", true);  
  
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
        
        
    }  
  
    //上传剪裁后的图片  
    
    private void setPicToView(Intent picdata) {  
	
	        // Work starts only when the crop result has extras. The path is derived from them, the
	        // image is reduced with limits of 160 and 160, and it is uploaded at once.
	        Bundle bundle = picdata.getExtras();  
	        if (bundle != null) {  
		           
	            	photoPath = ImageUtil.getPhotoPath(this, picdata);
	    			file = ImageUtil.getimage(photoPath, 160, 160);
	       
	    		UpLoadImag();
        }  
    } 
    
    
    private void addView(String tags){
		// Each tag becomes a map with the single key "key", which is the form MyGridViewAdp
		// receives.
		ArrayList<HashMap<String, String>> mdata = new ArrayList<HashMap<String, String>>();
		 
        	HashMap<String, String> map = new HashMap<String, String>();
        	
        	// A string with no comma is one tag, added only if Utils.IsNull rejects it. Otherwise
        	// it is split, so "a,b" gives the cells a and b.
        	if(tags.indexOf(",") == -1){
				if(!Utils.IsNull(tags)){
					Log.i("RegInfo", "能進去");
					map.put("key", tags);
        	        mdata.add(map);
        	        adapter = new MyGridViewAdp(this, mdata);
        	        mGridView.setAdapter(adapter);
				}
        	}else{
        		String[] data = tags.split(",");
        		for(int i=0; i<data.length; i++){
        			HashMap<String, String> map2 = new HashMap<String, String>();
        			Log.i("RegInfo", "能分离开吗:"+data[i]);
            		map2.put("key", data[i]);
            		mdata.add(map2);
        	        // The adapter is rebuilt on every pass, and the last one set holds every tag.
        	        adapter = new MyGridViewAdp(this, mdata);
        	        mGridView.setAdapter(adapter);
        		}
        		
        	}
		
    }
	
/**
 * Replaced on every addView call, so the grid shows only the latest tag selection.
 */
private MyGridViewAdp adapter;
	
	
	/** 
	 * 根据uri获取文件地址； 
	 * 返回null表示uri为空或没有authority
	 */  
	public String getPath(Uri uri) {
		// Returns null for a null uri or an empty authority. Otherwise it reads the DATA column of
		// the first row of a managedQuery.
		if (uri == null ||uri.getAuthority().equals("")) {
			return null;
		}
		String[] projection = { 
				MediaStore.Images.ImageColumns.DATA 
				};

		Cursor pathCursor =managedQuery(uri, projection, null, null, null); 
		int columnIndex = pathCursor.getColumnIndexOrThrow(projection[0]); 
		pathCursor.moveToFirst();
		return pathCursor.getString(columnIndex); 
	}
	
	/**
	 *	提交信息
	 *
	 */
	private void updataPersonInfo() {
		
		// Nothing is sent unless hasTokenOverdue(12004) returns false.
		boolean iso = hasTokenOverdue(12004);
		if (!iso) {
			NetWorkRequest mNetWorkRequest=new NetWorkRequest(Person_homePageFirst_RegAty.this);
			// If no community was picked in this session, nid falls back to mNeighborhoods_id.
			if (nid == null) {
				nid = mNeighborhoods_id;
			}
			// Fields are checked in order: community, then avatar, then name. The first failure
			// shows a toast and stops. Age and sex are optional: blank values map to "-1" and "0".
			if(Utils.IsNull(mtv_comm.getText().toString())){
				showShortToast("请选择您所在的小区");
			}else if(photoUrl==null&&Utils.IsNull(photoUrl)){
				showShortToast("请上传头像");
			}else if(Utils.IsNull(medt_name.getText().toString())){
				showShortToast("请输入您的姓名");
			}else{
				
				mNetWorkRequest.updataUserInfomationNew(12004,
						token,
						medt_name.getText().toString(),
						photoUrl,
						getAgeIdByName(mtv_age.getText().toString()),
						getSexIdByName(mtv_sex.getText().toString()),
						tel_edt.getText().toString(),
						nid,
						louhao);
			}
		}
		
	}
	
	private void clearControlsData(){
		// Empties each text field and restores the default head_btn background on the avatar view.
		medt_name.setText(null);
		mtv_age.setText(null);
		mtv_comm.setText(null);
		tel_edt.setText(null);
		mtv_sex.setText(null);
		mpic_head_portrait.setBackgroundResource(R.drawable.head_btn);
	}
	
	private String getSexIdByName(String sexName){
		Log.i("RegInfo", "-----------sexName="+sexName);
		// For example, "女" gives "2"; any other text, including empty, gives "0".
		return sexName.equals("男") ? "1" : sexName.equals("女") ? "2" : "0";
	}
	
	private String getAgeIdByName(String ageName){
		Log.i("RegInfo", "---------ageName="+ageName);
		// The age labels map to "0" through "5" in dialog order, so "30-39岁" gives "2"; anything
		// else, including empty, gives "-1".
		return ageName.equals("20岁以下") ? "0" : ageName.equals("20-29岁") ? "1"
					: ageName.equals("30-39岁") ? "2" : ageName.equals("40-49岁") ? "3"
					: ageName.equals("50-59岁") ? "4": ageName.equals("60岁以上") ? "5": "-1";
	}  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isKey = false;
		// Back, on its first press rather than a repeat, submits the form instead of reaching
		// super, and the method returns false. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			updataPersonInfo();
		} else {
			isKey = super.onKeyDown(keyCode, event);
		}
		
		
		
		return isKey;
	}

	/**
	 * Receives the result of the authorization started from the share checkbox.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid session is saved and the box is checked. Otherwise a failure toast is shown,
			// with the returned code appended when one is present.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				SettingUtils.writeAccessToken(Person_homePageFirst_RegAty.this, mAccessToken);
				
				Log.e("RegWeibo", "我是新浪token");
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
			// Cancelling unchecks the box, so the next check starts authorization again.
			share_sina_checkbox.setChecked(false);
			showShortToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
			// A Weibo SDK exception only shows a toast and leaves the checkbox as it is.
			showShortToast("请绑定新浪微博帐号");
		}
		

	}	
	
}
