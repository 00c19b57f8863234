/*
 * Edits an existing community notice. The screen is filled from a NoticeDetailsModel passed in the
 * launching intent, and its photos appear in a horizontal strip with a trailing empty "add" tile
 * while there are fewer than four. New pictures come from the camera or the gallery and are
 * uploaded one at a time, and the screen can send an update or a delete request; the JSON replies
 * return through apiOnSuccess under keys 1005, 1104 and 1103. Photo URLs live in three places that
 * must stay in step: photosList, the "##"-joined string photos sent to the server, and imags,
 * which feeds the adapter. Optionally a Weibo post is sent when the update is submitted, and the
 * user is asked to authorize first if no token is stored.
 */
package com.fennenor.community;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.fennenor.model.ImageModel;
import com.fennenor.model.NoticeDetailsModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.HorizontalListView;
import com.fennenor.view.ImageAdapter;
import com.fennenor.view.SmartImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

public class Community_edt_noticeAty extends BaseActivity implements View.OnClickListener{
	private Button mbtn_detele;
	private ImageButton mbtn_back;
	private ImageButton mbtn_choiced;
	private EditText medt_title;
	private EditText medt_describe;
	private SmartImageView mbtn_comm_subpic;
	private Intent mIntent;
	private NoticeDetailsModel model;
	private String mCurrentPhotoPath;
	/**
	 * Request codes for the gallery pick and the camera capture, matched in onActivityResult.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
    private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	/**
	 * Static, so it is shared by every instance; doPickPhotoAction sets it once, and only when
	 * external storage is mounted.
	 */
	public static File PHOTO_DIR = null;
	/**
	 * Result codes for the caller: RESULTCode carries the edited title, description and photos
	 * after an update, and RESULTCode_CLOSE is sent after a delete.
	 */
	public static final int RESULTCode = 1;
	public static final int RESULTCode_CLOSE = 101;
	/**
	 * Scaled image produced in onActivityResult and read by UpLoadImag, so it must be set before
	 * each upload.
	 */
	private File file;
	private HorizontalListView mListview_ptos;
	private ImageAdapter adapters;
	/**
	 * URLs joined with "##", e.g. "a##b"; it stays null while the notice has no photos, and
	 * apiOnSuccess depends on that to decide whether a separator is needed.
	 */
	private String photos;
	private StringBuffer sb = new StringBuffer();
	/**
	 * One entry per photo with hasValue true, plus at most one trailing entry with hasValue false
	 * that works as the add tile.
	 */
	private List<ImageModel> imags = new ArrayList<ImageModel>(4);
	private List<String> photosList = new ArrayList<String>();
	/**
	 * Upload replies come back through apiOnSuccess with key 1005.
	 */
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	private CheckBox share_sina_checkbox;
	/**
	 * Weibo token read in onCreate and replaced by AuthListener after a successful authorization.
	 */
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	/**
	 * Must run after setContentView; it also sets model, which onCreate reads right after this
	 * call.
	 */
	private void initView() {
		mListview_ptos = (HorizontalListView) findViewById(R.id.edt_comm_pots);
		mbtn_detele = (Button) findViewById(R.id.comm_delete_notice);
		mbtn_back = (ImageButton) findViewById(R.id.comm_back_imgbtn);
		mbtn_choiced = (ImageButton) findViewById(R.id.comm_choicked_imgbtn);
		share_sina_checkbox = (CheckBox) findViewById(R.id.share_sina_checkbox);
		mbtn_back.setOnClickListener(this);
		mbtn_detele.setOnClickListener(this);
		mbtn_choiced.setOnClickListener(this);
		model = (NoticeDetailsModel) getIntent().getSerializableExtra("NoticeDetailsModel");
		medt_title = (EditText) findViewById(R.id.comm_notice_title);
		medt_title.setText(model.getHeader());
		medt_describe = (EditText) findViewById(R.id.comm_notice_describe);
		medt_describe.setText(model.getDescription());
		
		share_sina_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
											boolean isChecked) {
				// Authorization starts only when the box is checked and the stored token is the
				// empty string; a successful AuthListener checks the box again.
				if(share_sina_checkbox.isChecked()&&mAccessToken.getToken().equals("")){
					mWeiboAuth.anthorize(new AuthListener());
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_edt_notice);
		// Created before initView because the checkbox listener registered there calls it.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.app-site.example", "");

		mAccessToken = SettingUtils.readAccessToken(this);
		initView();
		Log.i("NoticeEdit", "model.getPhotos()="+model.getPhotos());
		// From here on, uploads append to this list and the delete screen's result replaces it.
		photosList = model.getPhotos();
		if(photosList.size()>0){
		// Photo URLs are kept as one string joined with "##"
		for(int i = 0;i<photosList.size();i++){
			if(photosList.size()==1){
				photos = photosList.get(i);
			}else if(photosList.size()==2){
				photos = photosList.get(0)+"##"+photosList.get(1);
			}else if(photosList.size()==3){
				photos = photosList.get(0)+"##"+photosList.get(1)+ "##"+photosList.get(2);
			}else if(photosList.size()==4){
				photos = photosList.get(0)+"##"+photosList.get(1)+ "##"+photosList.get(2)+ "##" +photosList.get(3);
			}
		}
		Log.i("NoticeEdit", "photos第一次="+photos);
		for (int i = 0; i < photosList.size(); i++) {
			ImageModel imageModel = new ImageModel();
			imageModel.setHasValue(true);
			imageModel.setUrl(photosList.get(i));
			imags.add(imageModel);
		}
		// An add tile is appended only below four photos; e.g. two photos give three tiles, and
		// four photos give four tiles with no add tile.
		if(4>photosList.size()){
			ImageModel imageModel = new ImageModel();
			imageModel.setHasValue(false);
			imags.add(imageModel);
		}
		}else{
			ImageModel imageModel = new ImageModel();
			imageModel.setHasValue(false);
			imags.add(imageModel);
		}
		adapters = new ImageAdapter(this, imags);
		mListview_ptos.setAdapter(adapters);
		
		// A filled tile opens CheckAndDeleteImageAty with its URL, position and the whole list
		// under request code 20; the add tile opens the camera/gallery dialog instead.
		mListview_ptos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.i("NoticeEdit", "imags.get(arg2).isHasValue()="+imags.get(position).isHasValue());
				if(imags.get(position).isHasValue()){
					Intent intent = new Intent(Community_edt_noticeAty.this, CheckAndDeleteImageAty.class);
					intent.putExtra("url",imags.get(position).getUrl());
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("list", (ArrayList<String>) photosList);
					startActivityForResult(intent, 20);
				}else{
					showUploadPicRem();
				}
			}
		});
	}
 	@Override
	public void apiOnFailure(int key, String strMsg) {
		Gson gson = new Gson();
		BaseParsing baseparsing;
		int code ;
	 	switch (key) {
	 		case 1103:
	 			baseparsing = gson.fromJson(strMsg,BaseParsing.class);
	 			code = baseparsing.getCode();
				Log.i("NoticeEdit","apiOnFailure里删除公告的code:"+code);
				break;
			default:
				break;	
		}
	}
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		BaseParsing baseparsing;
		int code ;
		Gson gson = new Gson();
		switch (key) {
			case 1103:
				baseparsing = gson.fromJson(strMsg,BaseParsing.class);
				code = baseparsing.getCode();
				Log.i("NoticeEdit","apiOnSuccess里删除公告的code:"+code);
				// Code 0 means the notice was deleted; RESULTCode_CLOSE lets the caller react to
				// the notice being gone.
				if(code == 0){
					showShortToast("删除成功");
					setResult(RESULTCode_CLOSE);
					finish();
				}
				break;
			case 1005:
				Log.i("NoticeEdit","上传图片的返回数据："+strMsg);
				UplodeImageParsing parsing = gson.fromJson(strMsg, UplodeImageParsing.class);
				// On a non-zero code the strip and the URL fields are left untouched.
				if(parsing.getCode() != 0){
					showShortToast("上传失败");
					break;
				}
				// Appends the new URL; e.g. photos "a" plus upload "b" gives "a##b".
				if(photos==null){
					photos=parsing.getData().getUrl();
				}else{
					photos=photos+"##"+parsing.getData().getUrl();
				}
				 Log.i("NoticeEdit", "photos第二次="+photos);
				photosList.add(parsing.getData().getUrl());
				ImageModel img = new ImageModel();
				img.setHasValue(false);
				// The upload was started from the add tile, the last entry, so that entry is
				// filled in place. A new add tile is appended only while fewer than four tiles
				// exist; e.g. 2 photos plus the add tile become 3 photos plus a new add tile, but
				// 3 photos plus the add tile become 4 photos with none.
				imags.get(imags.size()-1).setHasValue(true);
				imags.get(imags.size()-1).setUrl(parsing.getData().getUrl());
				if (imags.size() < 4) {
				imags.add(img);
				}
				Log.e("NoticeEdit", "imags="+imags.toString());
				adapters.setList(imags);
				adapters.notifyDataSetChanged();
				break;
			case 1104:
				Log.e("NoticeShare", "更新公告的json=" + strMsg);
				BaseParsing parsing_upda = gson.fromJson(strMsg, BaseParsing.class);
				int code_upda = parsing_upda.getCode();
				// On success the edited text and photo string go back under the extras "tetle",
				// "describe" and "photos"; photos is cleared before the screen finishes.
				if(code_upda == 0){
					showShortToast("已修改");
					mIntent = new Intent(this, Community_notice_detailsAty.class);
	        		mIntent.putExtra("tetle", medt_title.getText().toString());
	        		mIntent.putExtra("describe",medt_describe.getText().toString());
					mIntent.putExtra("photos", photos);
					setResult(RESULTCode,mIntent);
					photos = "";
					finish();
				}
			break;
		default:
			break;	
	}
	}
	 
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_back_imgbtn:
			finish();
			break;
		case R.id.comm_choicked_imgbtn:
			boolean isover = false;
			isover = hasTokenOverdue(1104);
			if (!isover) {
				NetWorkRequest request = new NetWorkRequest(this);
				String token = SettingUtils.getInstance(this).getValue("access_token", "-1");
				Log.e("NoticeShare", photos+"还是这个吗？");
				request.updateCommunityNoticeInfo(1104, token, Community_notice_detailsAty.id,medt_title.getText().toString(),medt_describe.getText().toString(),photos);
				// The Weibo post is sent right after the update request, without waiting for its
				// reply; it uploads the bundled share icon as the picture, with text quoting the
				// title, and the outcome arrives in mListener.
				if(share_sina_checkbox.isChecked()){
					Drawable drawable = getResources().getDrawable(R.drawable.share_sina_icon);
					 Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
					 WeiboParameters wbparams = new WeiboParameters();
						wbparams.put("access_token", mAccessToken.getToken());
						wbparams.put("pic", bitmap);
						wbparams.put("status", "我在 @示例应用  中发起了"+"\""+medt_title.getText().toString()+"\"的公告，快加入示例应用看看吧！"+"下载地址:http://www.app-site.example");
						wbparams.put("visible", 0);
						AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", wbparams, 
								"POST", mListener);
				}
			}
			break;
		case R.id.comm_delete_notice:
			boolean isover_delete = false;
			isover_delete = hasTokenOverdue(1103);
			if (!isover_delete) {
				NetWorkRequest request = new NetWorkRequest(this);
				String token = SettingUtils.getInstance(this).getValue("access_token", "-1");
				request.deleteCommunityNotice(1103, token , Community_notice_detailsAty.id);
			}
			break;
		default:
			break;
		}
	}
	
	private void picClick(){
		mbtn_comm_subpic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(model.getPhotos() == null){
					showUploadPicRem();
				}else{
					mIntent = new Intent(Community_edt_noticeAty.this,DisplayImgAty.class);
					mIntent.putExtra("url", model.getPhotos().get(model.getPhotos().size()-1));
					startActivity(mIntent);
				}
			}
		});
	}
	/**
	 * The camera is launched only when external storage is mounted; otherwise a toast says no
	 * storage card is available.
	 */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			if(PHOTO_DIR==null){
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);;
			}
			doTakePhoto();
		}else{
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Both dialog buttons close the dialog before opening the camera or the gallery.
	 */
	public void showUploadPicRem(){
		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("照相");
		dialog.setDownBtnText("图片库");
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
				try {
					Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
					albumIntent.setType("image/*");
					startActivityForResult(albumIntent, AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(Community_edt_noticeAty.this, "没有找到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * With EXTRA_OUTPUT set, the camera writes to the file and returns no image data, so
	 * mCurrentPhotoPath, set in createImageFile, is how onActivityResult finds the picture.
	 */
	protected void doTakePhoto() {
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = createImageFile();
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(cameraIntent, AVATAR_CAMERA_WITH_DATA);
		} catch (IOException | ActivityNotFoundException e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}
    @SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
        // The timestamp goes down to the second, so two captures within the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Edit_notice_images" + timeStamp + ".jpg";
        File albumF = ImageUtil.getAlbumDir();
        File imageF = new File(albumF, imageFileName);
        mCurrentPhotoPath = imageF.getAbsolutePath();
        return imageF;
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The condition reduces to resultCode != RESULT_OK, so any cancelled or failed result is
		// ignored.
		if (resultCode == RESULT_CANCELED || resultCode != RESULT_OK) {
            return;
        }
		
		switch (requestCode) {
		case AVATAR_PHOTO_PICKED_WITH_DATA:
			// The gallery URI is turned into a file path, scaled with ImageUtil.getimage(path,
			// 800, 480) and uploaded.
			Uri avatarUri = data.getData();  
			String pickedPath = getPath(avatarUri);
			if (pickedPath == null) {
				Toast.makeText(this, "没有找到照片", Toast.LENGTH_SHORT).show();
				break;
			}
			file = ImageUtil.getimage(pickedPath, 800, 480);
			UpLoadImag();
			
            break;
		case AVATAR_CAMERA_WITH_DATA:
			// A camera shot is first added to the gallery and then scaled the same way; the screen
			// is locked while the upload runs.
			ImageUtil.galleryAddPic(this, mCurrentPhotoPath);
			file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
			lockScreen("");
			UpLoadImag();
            break;	
		// The delete screen returns the remaining URLs; e.g. ["a","c"] rebuilds photos as "a##c"
		// and the tiles as a, c plus an appended add tile, or null and only the add tile when the
		// list is empty.
		case 20:// 删掉一张后的图片
			photosList = data.getStringArrayListExtra("list");
			photos = photosList.isEmpty() ? null : TextUtils.join("##", photosList);
			imags.clear();
			for (String url : photosList) {
				ImageModel m = new ImageModel();
				m.setHasValue(true);
				m.setUrl(url);
				imags.add(m);
			}
			imags.add(new ImageModel());
			adapters.notifyDataSetChanged();
			break;
		}
	}
    
    /**
     * Returns null for a null URI, the URI's own path when it has no authority, and otherwise the
     * MediaStore DATA column of the first row, or null if that column is missing or the cursor is
     * empty.
     */
    public String getPath(Uri uri) {
		if( uri == null ) {
			return null;
		}
		
		if(TextUtils.isEmpty(uri.getAuthority())){
			return uri.getPath(); // file:// 没有authority
		}
		
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(uri, projection, null, null, null);
		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (columnIndex >= 0 && cursor.moveToFirst())
			path = cursor.getString(columnIndex);
		return path;
	}
    /**
     * Uploads the image in the field file; the token defaults to "-1" when none is stored, and the
     * reply comes back as key 1005.
     */
    private void UpLoadImag() {
		String Token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			imagesRequest.UpLoadImg(1005, Token, file , false);
		}
	}
    /**
     * A valid session stores the token and checks the share box again; otherwise a failure toast
     * shows, with the returned code appended when there is one.
     */
    class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				SettingUtils.writeAccessToken(Community_edt_noticeAty.this, mAccessToken);
				Log.e("NoticeShare", "我是新浪token");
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
			// Cancelling unchecks the box, so confirming later sends no Weibo post.
			share_sina_checkbox.setChecked(false);
			showShortToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast(e.getMessage());
		}
	}
    
    /**
     * The reply's prefix decides the message: a status list with at least one entry or a single
     * status means success, any other non-empty text is shown as is, and an empty reply is
     * ignored.
     */
    private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.e("NoticeShare", response);
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						showShortToast("分享成功");
					}
				} else if (response.startsWith("{\"created_at\"")) {
					Status status = Status.parse(response);
					showShortToast("分享成功");
				} else {
					showShortToast(response);
				}
			}
			 
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("NoticeShare", e.getMessage());
			// The exception message is parsed as a Weibo error and shown as a toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			showShortToast(info.toString());
		}
	};
}
