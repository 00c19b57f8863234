/*
 * Screen for composing a community notice with a title, a description and up to four uploaded
 * photos, with an option to repost it to Sina Weibo. A photo from the camera or the gallery is
 * resolved to a file, uploaded under request key 1005, and the returned URL is added both to
 * photoList and to the "##"-joined photos string that submit sends. Submitting sends request key
 * 1101. When the share box is checked, it also posts a status through the Weibo upload endpoint
 * with the stored Weibo token. Backend replies for both keys arrive in apiOnSuccess, which either
 * grows the photo strip or closes the screen. Ticking the share box starts Weibo authorization
 * when the saved token is the empty string.
 */
package com.fennenor.community;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.fennenor.model.ImageModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.HorizontalListView;
import com.fennenor.view.ImageAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

public class Community_ctreat_noticeAty extends BaseActivity implements View.OnClickListener {
	private HorizontalListView imageList;
	private ImageButton mbtn_back, mbtn_ok;
	private ImageButton mbtn_pic;
	private EditText medt_title, medt_detail;
	/**
	 * URLs of uploaded photos in upload order, passed whole to DisplayImgAty when a filled
	 * thumbnail is tapped.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();

	/**
	 * photos stays null until the first upload succeeds, then holds every returned URL joined by
	 * "##", e.g. "a##b" after two uploads; submit refuses to send while it is empty.
	 */
	private String photos, uid;

	private List<String> photosList = new ArrayList<String>();

	public static File PHOTO_DIR = null;

	/**
	 * Request codes for startActivityForResult, used by onActivityResult to tell gallery results
	 * from camera results.
	 */
	private final static int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	private final static int AVATAR_CAMERA_WITH_DATA = 4002;
	private Intent mIntent;

	/**
	 * Backing list of the thumbnail strip; it ends in one empty placeholder (hasValue false) until
	 * four photos are filled, so the strip never holds more than four items.
	 */
	private List<ImageModel> imags = new ArrayList<ImageModel>();

	/**
	 * File for the next upload, assigned in onActivityResult just before UpLoadImag reads it.
	 */
	private File file;
	/**
	 * The camera writes to this path because of EXTRA_OUTPUT, so the captured image is read back
	 * from here rather than from the result intent.
	 */
	private String mCurrentPhotoPath;
	private ImageAdapter adapters;

	public UploadImagesRequest imagesRequest = new UploadImagesRequest(
			Community_ctreat_noticeAty.this);
	
	private RelativeLayout mFour_ImgBtn_layout;
	private CheckBox comm_share_check;
	/** 微博授权相关 */
	private Oauth2AccessToken mAccessToken ;
	private StatusesAPI mStatusesAPI ;
	private WeiboAuth mWeiboAuth ;
	/**
	 * Handles the Weibo upload reply by its leading JSON key: a status list toasts success only
	 * when it reports at least one status, a single status always toasts success, any other
	 * non-empty text is shown as is, and an empty reply shows nothing.
	 */
	private RequestListener mListener = new RequestListener() {
		
		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("anshuai",e.getMessage());
			// The exception message is parsed as a Weibo error payload so its fields appear in the
			// toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			showShortToast(info.toString());
		}
		
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.e("anshuai",response);
				if (response.startsWith("{\"statuses\"")) {
						// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						showShortToast("分享成功");
					}
				} else if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status status = Status.parse(response);
					showShortToast("分享成功");
				} else {
					showShortToast(response);
				}
			}
		}
	};


	/**
	 * Seeds the strip with one empty placeholder; tapping a filled item opens DisplayImgAty with
	 * all uploaded URLs, while tapping the placeholder opens the camera/gallery dialog.
	 */
	private void initView() {
		imageList = (HorizontalListView) findViewById(R.id.imageList_comm);
		mbtn_back = (ImageButton) findViewById(R.id.comm_left_imgbtn);
		mbtn_ok = (ImageButton) findViewById(R.id.comm_right_imgbtn);
		medt_title = (EditText) findViewById(R.id.comm_notice_title);
		medt_detail = (EditText) findViewById(R.id.comm_notice_describe);
		mFour_ImgBtn_layout =(RelativeLayout) findViewById(R.id.four_ImgBtn_layout);
		comm_share_check =(CheckBox) findViewById(R.id.comm_share_check);
		mbtn_back.setOnClickListener(this);
		mbtn_ok.setOnClickListener(this);
		ImageModel img = new ImageModel();
		img.setHasValue(false);
		imags.add(img);
		adapters = new ImageAdapter(Community_ctreat_noticeAty.this, imags);
		imageList.setAdapter(adapters);
		imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (imags.get(position).isHasValue()) {
					Intent intent = new Intent(
							Community_ctreat_noticeAty.this,
							DisplayImgAty.class);
					intent.putStringArrayListExtra("list", photoList);
					startActivity(intent);
				} else {
					showUploadPicRem();
				}

			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_launch_notice);
		initView();
		// Authorization client built from the app key and redirect URL, used only when the share
		// box is ticked without a saved token.
		mWeiboAuth = new WeiboAuth(this,
				"YOUR_WEIBO_APP_KEY",
				"http://www.app.example",
				"");
		// The saved Weibo token is read once here; AuthListener replaces it after a fresh
		// authorization.
		mAccessToken = SettingUtils.readAccessToken(this);
		mStatusesAPI = new StatusesAPI(mAccessToken);
		comm_share_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	// Authorization starts only when the box becomes checked and the saved token is
            	// the empty string; otherwise checking the box just marks the notice for sharing.
            	if (comm_share_check.isChecked()) {
					if (mAccessToken.getToken().equals("")) {
						mWeiboAuth.anthorize(new AuthListener());
					}
				}
            }
        });
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		showShortToast("网络连接失败");
	}

	/**
	 * Dispatches on the key given when the request was made: 1005 for a photo upload, 1101 for
	 * creating the notice.
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		BaseParsing Parsing;
		switch (key) {
		case 1005:
			Log.e("wangxu", "图片的strMsg" + strMsg);
			try {
				// Releases the lock taken before the upload began; it runs before parsing, so a
				// malformed reply still unlocks the screen.
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(strMsg,
						UplodeImageParsing.class);
				// 已上传图片的地址以 "##" 连接
				if (photos == null) {
					photos = parsing.getData().getUrl();
				} else {
					photos = photos + "##" + parsing.getData().getUrl();
				}
				photoList.add(parsing.getData().getUrl());
				ImageModel img = new ImageModel();
				img.setHasValue(false);
				// The reply fills the last item, which is the placeholder, and a new placeholder
				// is appended only while the list has fewer than four items. Trace: [empty]
				// becomes [u1, empty]; after three uploads it is [u1, u2, u3, empty]; the fourth
				// fills that slot, and because the size is already 4, no placeholder is added.
				imags.get(imags.size() - 1).setHasValue(true);
				imags.get(imags.size() - 1).setUrl(parsing.getData().getUrl());
				if (imags.size() < 4) {
					imags.add(img);
				}
				Log.e("chenjie", "imags=" + imags.toString());
				adapters.setList(imags);
				adapters.notifyDataSetChanged();
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;
		case 1101:
			Log.i("chenjie", "创建小区公告JSON=" + strMsg);
			try {
				Parsing = gson.fromJson(strMsg, BaseParsing.class);
				// Code 0 means the notice was created, so the screen closes; any other code is
				// shown for a retry.
				if (Parsing.getCode() == 0) {
					showShortToast("创建成功");
					finish();
				} else {
					showShortToast("发起失败，请重试" + Parsing.getCode());
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the title, or null after a toast when Utils.IsNull judges it empty.
	 */
	private String getEdtTitleValue() {
		String str = medt_title.getText().toString();
		if (Utils.IsNull(str)) {
			showShortToast("请输入公告标题");
			return null;
		} else {
			return str;
		}

	}

	/**
	 * Same contract as getEdtTitleValue, for the description field.
	 */
	private String getEdtDetailValue() {
		String str = medt_detail.getText().toString();
		if (Utils.IsNull(str)) {
			showShortToast("请输入公告描述");
			return null;
		} else {
			return str;
		}

	}

	@Override
	public void onClick(View v) {
		boolean isover;
		switch (v.getId()) {
		case R.id.comm_left_imgbtn:
			finish();
			break;
		case R.id.comm_right_imgbtn:
			// When hasTokenOverdue(1101) reports true, nothing is validated or sent.
			isover = hasTokenOverdue(1101);
			if (!isover) {
				NetWorkRequest request = new NetWorkRequest(this);
				String token = SettingUtils.getInstance(this).getValue(
						"access_token", "-1");
				// Title, description and at least one uploaded photo are required, checked in that
				// order, so only the first missing one is reported.
				if (Utils.IsNull(medt_title.getText().toString())) {
					showShortToast("请输入标题");
				} else if (Utils.IsNull(medt_detail.getText().toString())) {
					showShortToast("请输入描述内容");
				} else if (Utils.IsNull(photos)) {
					showShortToast("请上传照片");
				} else {
					// Both fields were just checked, so the getters return their text here rather
					// than null.
					request.creatCommunityNotice(
							1101,
							token, getEdtTitleValue(), getEdtDetailValue(),
							photos);
					// The Weibo post is sent right after the notice request is issued, without
					// waiting for its reply.
					if (comm_share_check.isChecked()) {
						//使用微博SDK
						Drawable drawable = getResources().getDrawable(R.drawable.share_sina_icon);
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						WeiboParameters wbparams=  new WeiboParameters();
						wbparams.put("access_token", mAccessToken.getToken());  
				        wbparams.put("pic", bitmap);  
				        wbparams.put("status", "我在 @近邻社区  中发起了\""+getEdtTitleValue()+"\"的公告，快加入近邻社区看看吧！下载地址:http://www.app.example");  
				        wbparams.put("visible", 0);  
				        AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", wbparams,  
		                        "POST", mListener);  
					}
				}
			}
			break;

		case R.id.comm_pic:
			showUploadPicRem();
			break;
		default:
			break;
		}
	}
	/**
	 * Continues to the camera only when external storage is mounted. PHOTO_DIR is filled once and
	 * then kept in the static field across instances.
	 */
	private void doPickPhotoAction() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			if (PHOTO_DIR == null)
				PHOTO_DIR = BitmapCommonUtils
						.getExternalCacheDir(Community_ctreat_noticeAty.this);

			doTakePhoto();

		} else {
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Offers camera, gallery or cancel; each action button dismisses the dialog before launching
	 * its action.
	 */
	public void showUploadPicRem() {
		final CommonRemDialog dialog = new CommonRemDialog(
				Community_ctreat_noticeAty.this);
		dialog.setTopBtnText("照相");
		dialog.setDownBtnText("图片库");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				doPickPhotoAction();
			}
		});
		dialog.setOnButtonDownClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				try {
					// Picks any image type; the chosen Uri comes back in onActivityResult under
					// AVATAR_PHOTO_PICKED_WITH_DATA.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent,
							AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(Community_ctreat_noticeAty.this, "没有找到照片",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * A failure to create the output file and a missing camera app both end in the same toast, and
	 * no result is requested.
	 */
	protected void doTakePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent,
					AVATAR_CAMERA_WITH_DATA);
		} catch (IOException | ActivityNotFoundException e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Names the file with a yyyyMMdd_HHmmss timestamp, so two captures within the same second map
	 * to the same name.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "Ctreat_notice_images" + timeStamp + ".jpg";
		File file = new File(ImageUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = file.getAbsolutePath();
		return file;
	}

	/**
	 * Results other than RESULT_OK, such as a cancelled picker, are ignored. Both branches pass
	 * the path to ImageUtil.getimage with 800 and 480, lock the screen, then upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case AVATAR_PHOTO_PICKED_WITH_DATA:
				Uri avatarUri = data.getData();
				String path = getPath(avatarUri);
				// An unresolvable Uri stops here with a toast before the screen is locked, so no
				// upload starts.
				if (path == null) {
					Toast.makeText(this, "没有找到照片", Toast.LENGTH_SHORT).show();
					break;
				}
				file = ImageUtil.getimage(path, 800, 480);
				lockScreen("");
				UpLoadImag();
				break;
			case AVATAR_CAMERA_WITH_DATA:
				// The captured file is registered with the gallery before being processed for
				// upload.
				ImageUtil.galleryAddPic(Community_ctreat_noticeAty.this,
						mCurrentPhotoPath);

				file = ImageUtil
						.getimage(mCurrentPhotoPath, 800, 480);

				lockScreen("");
				UpLoadImag();

				break;
			default:
				break;
			}
		}
	}

	public String getPath(Uri uri) {
		if (uri != null && !Utils.IsNull(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
		}
		return uri == null ? null : uri.getPath(); // file:// 没有authority
	}

	/**
	 * Sends the current file under key 1005 with the stored access token, which defaults to "-1"
	 * when none is saved. Nothing is sent when hasTokenOverdue(1005) reports true.
	 */
	private void UpLoadImag() {
		boolean isOverdue;
		String Token = SettingUtils.getInstance(this).getValue("access_token",
				"-1");
		isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			imagesRequest.UpLoadImg(
					1005, Token, file,
					false);
		}
	}
	
	/**
	 * Receives the result of the authorization started from the share box.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken  = Oauth2AccessToken.parseAccessToken(values);
			// A valid session is saved before the box is re-checked; re-checking runs the checkbox
			// listener, which authorizes again only if the new token is the empty string.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				SettingUtils.writeAccessToken(Community_ctreat_noticeAty.this, mAccessToken);
				Log.e("anshuai","我是新浪token");
				comm_share_check.setChecked(true);
				showShortToast("授权成功");
			} else {
				// On failure, any code value in the callback bundle is appended to the message.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(Community_ctreat_noticeAty.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			// Cancelling unticks the box, so the notice is not shared without a token.
			comm_share_check.setChecked(false);
			showShortToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast("请绑定新浪微博帐号");
		}
	}

}
