/*
 * Runs the screen where a user creates a community event: the header's right button submits, and
 * the left button closes the screen. Category and neighbourhood come back from child screens
 * through onActivityResult. The start time comes from a wheel dialog and is kept in selectTime.
 * Photos come from the camera or the gallery; each is resized into file, uploaded under key 1005,
 * and its URL is appended to photos, photoList and the image strip, up to four images. Submitting
 * validates the fields and sends the event under key 100000, optionally posting a share to Weibo
 * at the same time.
 */
package com.fennenor.homepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.ixvator.android.CategoryActivity;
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
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;
import com.fennenor.citylist.CityList;
import com.fennenor.community.DisplayImgAty;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

/***
 * 创建活动
 * 
 */
public class CreateEventsAty extends BaseActivity implements View.OnClickListener {
	private static final int VIEW_GONE = 1201;
	/**
	 * Request code for the neighbourhood picker; its result fills Neighbor_id and the
	 * neighbourhood label.
	 */
	private static final int OBTAIN_CITY_NAME = 1234;
	private EditText title;// 标题
	private EditText content_describe;// 活动内容
	private Intent intent;
	private RelativeLayout ly_event_type;// 选择活动类型
	private TextView vote_type;
	private HorizontalListView listview;// 一组横向滑动的单元
	/**
	 * Read from the input fields only when the submit button is pressed, not as the user types.
	 */
	private String header;// 标题
	private String description;// 描述
	/**
	 * Set from the category screen's CATEID extra; while it is empty, submitting stops at the
	 * category prompt.
	 */
	private String tag_id;// id
	private String access_token;// 登录标识
	/**
	 * Backing model of the image strip; the last entry is an empty placeholder (hasValue false)
	 * for as long as fewer than four photos have been uploaded.
	 */
	private List<ImageModel> list = new ArrayList<ImageModel>();
	private ImageAdapter adapter;
	private NetWorkRequest request = new NetWorkRequest(this);
	/**
	 * Uploaded image URLs joined with "##" in upload order; null until the first upload succeeds,
	 * which also blocks submission.
	 */
	private String photos;
	private TextView center_title;// 标题;
	private ImageButton left_btn;// 自定义返回事件
	private ImageButton right_btn;// 右边按钮
	/**
	 * The same URLs as a list, handed to the full-screen viewer.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();
	private CheckBox share_sina_checkbox;// 分享新浪

	/** 选择雷锋小区 */
	private TextView mtv_comm;
	private RelativeLayout mlayout_select_comm;
	/**
	 * Chosen neighbourhood id, where "-1" means none has been stored in settings yet.
	 */
	private String Neighbor_id;

	/** 改变日期 */
	WheelMain wheelMain;
	/**
	 * The pattern must match the text returned by wheelMain.getTime(), or the chosen time cannot
	 * be parsed back into selectTime.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 日期边框 */
	private RelativeLayout mLayout_getDate;
	/** 选择时间 */
	private TextView mtv_voteTime;
	private TextView mtv_voterange;
	private TextView mtvaddChioce;
	/** 选择的时间 */
	private String startTime;
	/**
	 * When true, the picker shows hour and minute as well as the date.
	 */
	private boolean hasTime = true;
	/**
	 * Start time in epoch milliseconds, which defaults to one week from now: 7*24*60*60*1000 =
	 * 604,800,000 ms, small enough for the int arithmetic before the long addition.
	 */
	private long selectTime = (new Date().getTime()) + 7 * 24 * 60 * 60 * 1000;

	/**
	 * Request codes for the gallery and camera results handled in onActivityResult.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;// 判断是否是调用图库
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;// 判断是否是拍照获取照片
	/**
	 * Static, so it is shared by every instance and is set at most once per process.
	 */
	public static File PHOTO_DIR = null;
	/**
	 * Resized image waiting for upload; UpLoadImag sends whatever this holds.
	 */
	public File file;
	private FileOutputStream fos;
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);

	/** 分享到新浪微博 */
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Request code for the category picker.
	 */
	private static final int KEY_FOR_CATEGORY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_launch_events);
		// The Weibo auth object and the stored token are set up before the views are wired,
		// because the share checkbox listener reads both of them.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.demoapp.example", "");
		mAccessToken = SettingUtils.readAccessToken(this);
		InItTop();
		initView();
	}

	/**
	 * Sets up the header bar: both buttons route to onClick, where left closes the screen and
	 * right submits.
	 */
	private void InItTop() {
		ViewGroup group = (ViewGroup) findViewById(R.id.create_launch_top);
		left_btn = (ImageButton) group.findViewById(R.id.left_btn);
		center_title = (TextView) group.findViewById(R.id.center_title);
		right_btn = (ImageButton) group.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		left_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.yes_icon);
		left_btn.setImageResource(R.drawable.no_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		center_title.setText("发起活动");

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (EditText) findViewById(R.id.title);
		content_describe = (EditText) findViewById(R.id.content_describe);
		ly_event_type = (RelativeLayout) findViewById(R.id.ly_event_type);
		vote_type = (TextView) findViewById(R.id.vote_type);
		listview = (HorizontalListView) findViewById(R.id.imageList);
		share_sina_checkbox = (CheckBox) findViewById(R.id.share_sina_checkbox);// 新浪
		// Seeds the strip with one empty placeholder so the user has a slot to tap for the first
		// photo.
		ImageModel mo = new ImageModel();
		mo.setHasValue(false);
		list.add(mo);

		adapter = new ImageAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A filled slot opens the viewer showing every uploaded URL, while the placeholder
				// opens the camera or gallery chooser.
				if (list.get(arg2).isHasValue()) {
					Intent intent = new Intent(CreateEventsAty.this,
							DisplayImgAty.class);
					intent.putStringArrayListExtra("list", photoList);
					startActivity(intent);
				} else {
					showUploadPicRem();
				}
			}

		});
		ly_event_type.setOnClickListener(this);

		// 选择雷锋社区
		mtv_comm = (TextView) findViewById(R.id.location_comm_assignment);
		mlayout_select_comm = (RelativeLayout) findViewById(R.id.select_comm);
		mlayout_select_comm.setOnClickListener(this);

		// The "-1" default marks a missing value, so the label keeps its layout text until a
		// neighbourhood has been saved.
		String neighbor_name = SettingUtils.getInstance(this).getValue(
				"neighbor_name", "-1");
		if (neighbor_name != null && !neighbor_name.equals("-1")) {
			mtv_comm.setText(neighbor_name);
		}
		Neighbor_id = SettingUtils.getInstance(this).getValue("neighbor_id",
				"-1");

		mtv_voteTime = (TextView) findViewById(R.id.vote_shuru_cutoffday);
		// Shows the default start time, passed as whole seconds (selectTime / 1000).
		mtv_voteTime.setText(Utils.paserTime(Integer
				.parseInt(new StringBuilder(String.valueOf(selectTime / 1000))
						.toString())));
		mLayout_getDate = (RelativeLayout) findViewById(R.id.vote_chioce_date);
		// 设置日期点击事件
		getDateLayoutClick();

		share_sina_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Authorization is started only when the box is checked and the saved
						// token string is empty; an existing token is reused as-is.
						if (share_sina_checkbox.isChecked()
								&& mAccessToken.getToken().equals("")) {
							mWeiboAuth.anthorize(new AuthListener());
						}
					}
				});
	}

	/**
	 * 时间控件操作处理
	 */
	private void getDateLayoutClick() {
		mLayout_getDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMyTimeDialog();

			}
		});
	}

	/**
	 * 显示日期控件
	 */
	private void showMyTimeDialog() {

		// Builds a date-time wheel dialog from timepicker.xml, sized from the screen height.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		// Seeds the wheels from selectTime, so reopening the dialog shows the last confirmed
		// choice.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(selectTime));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if (hasTime)
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		else
			wheelMain.initDateTimePicker(year, month, day);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If parsing fails, selectTime keeps its previous value while the label
						// still shows the wheel text.
						try {
							selectTime = dateFormat
									.parse(wheelMain.getTime()).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						mtv_voteTime.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Locks the screen, then uploads file under key 1005; apiOnSuccess releases the lock, and file
	 * must be set before this is called.
	 */
	private void UpLoadImag() {
		lockScreen("正在上传图片请稍后");
		access_token = SettingUtils.getInstance(this).getValue("access_token",
				"-1");
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			imagesRequest.UpLoadImg(1005, access_token,
					file, false);
		}
	}

	/**
	 * 图片上传框
	 */
	public void showUploadPicRem() {
		// Offers two sources: the top button starts the camera and the bottom button opens the
		// gallery.
		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("照相");
		dialog.setDownBtnText("图片库");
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
			public void onClick(View arg0) {
				dialog.cancel();
				try {
					// The chosen image returns through onActivityResult with
					// AVATAR_PHOTO_PICKED_WITH_DATA.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");// 选择图片
					startActivityForResult(intent,
							CreateEventsAty.AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CreateEventsAty.this, "没有找到照片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The camera is started only when external storage is mounted; otherwise a toast is shown and
	 * nothing else happens.
	 */
	private void doPickPhotoAction() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}
			doTakePhoto();
		} else
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
	}

	protected void doTakePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size picture to the file from createImageFile; if that file
		// cannot be created, the IOException leads to a toast instead.
		try {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(createImageFile()));

				startActivityForResult(takePictureIntent, AVATAR_CAMERA_WITH_DATA);
		} catch (IOException ex) {
			// Error occurred while creating the File
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The name carries a second-resolution timestamp, such as
	 * Creat_Events_images20240101_120000.jpg, and the path is saved so the camera result can find
	 * the file.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "Creat_Events_images" + timeStamp + ".jpg";
		File image = new File(ImageUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Set by createImageFile before the camera starts, and read back when AVATAR_CAMERA_WITH_DATA
	 * returns.
	 */
	private String mCurrentPhotoPath;

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		// Handles server replies by request key, then always passes them on to the base class.
		final Gson gson = new Gson();
		switch (key) {
		case 1005:
			Log.e("anshuai", "上传图片JSON" + strMsg);
			try {
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(strMsg,
						UplodeImageParsing.class);
				// The first URL a is stored alone; a second URL b gives "a##b".
				if (photos == null) {
					photos = parsing.getData().getUrl();
				} else {
					photos = photos + "##" + parsing.getData().getUrl();
				}
				photoList.add(parsing.getData().getUrl());
				ImageModel mo = new ImageModel();
				mo.setHasValue(false);
				// Fills the trailing placeholder and appends a new one only while the strip has
				// fewer than four entries: sizes go 1→2→3→4, and the fourth upload fills the last
				// slot without adding another.
				list.get(list.size() - 1).setHasValue(true);
				list.get(list.size() - 1).setUrl(parsing.getData().getUrl());
				if (list.size() < 4) {
					list.add(mo);
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				Log.e("error", e.toString());

			} catch (JsonParseException e) {
				Log.e("error", e.toString());

			}

			break;
		case 100000:
			try {
				BaseParsing paring = gson.fromJson(strMsg, BaseParsing.class);
				Log.e("anshuai", "创建活动strMsg=" + strMsg);
				// Shows the raw result code first, and closes the screen only when the code is 0.
				showShortToast(new StringBuilder(String.valueOf(paring
						.getCode())).toString());
				if (paring.getCode() == 0) {
					showShortToast("创建成功");
					finish();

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
		super.apiOnSuccess(key, strMsg);
	}

	// 获取小区ID
	private String getNeighbor_id() {
		String neighbor_id = null;
		// Returns the stored id, or returns null and shows a prompt when it is empty or "-1".
		if (!Utils.IsNull(Neighbor_id) && !Neighbor_id.equals("-1")) {// -1: 没存过小区
			neighbor_id = Neighbor_id;
		} else {
			showShortToast("请选择所属小区");
		}

		return neighbor_id;
	}

	// 活动时间
	private String getstartTime() {
		// Sends the start time in seconds: 1,700,000,000,000 ms becomes "1700000000".
		String starttime = new StringBuilder(String.valueOf(selectTime / 1000))
				.toString();
		if (Utils.IsNull(starttime)) {
			showShortToast("请选择开始时间");
			return null;
		} else {
			return starttime;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_event_type:
			intent = new Intent(CreateEventsAty.this, CategoryActivity.class);
			startActivityForResult(intent, KEY_FOR_CATEGORY);
			break;
		case R.id.select_comm:// 选择区域
			intent = new Intent(CreateEventsAty.this, CityList.class);
			intent.putExtra("flag", 22);
			startActivityForResult(intent, OBTAIN_CITY_NAME);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Validation runs in order (category, title, description, photos, neighbourhood), and
			// only the first missing item is reported.
			header = title.getText().toString();
			description = content_describe.getText().toString();
			boolean isover = hasTokenOverdue(100000);
			if (!isover) {
				access_token = SettingUtils.getInstance(this).getValue(
						"access_token", "-1");

				if (Utils.IsNull(tag_id)) {
					showShortToast("请选择所属类别");
				} else if (Utils.IsNull(header)) {
					showShortToast("请输入标题");
				} else if (Utils.IsNull(description)) {
					showShortToast("请输入描述内容");
				} else if (Utils.IsNull(photos)) {
					showShortToast("请上传图片");
				} else if (getNeighbor_id() != null) {
					request.CreateEvent(100000, access_token,
							tag_id, header, description, photos,
							getstartTime(), getNeighbor_id());
					// The Weibo post is sent in parallel with the event request and does not wait
					// for it to succeed.
					if (share_sina_checkbox.isChecked()) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.share_sina_icon);
						Bitmap imgData = ((BitmapDrawable) drawable).getBitmap();
						WeiboParameters wbparams = new WeiboParameters();
						wbparams.put("access_token", mAccessToken.getToken());
						wbparams.put("pic", imgData);
						wbparams.put("status", "我在 @示例应用 中发起了" + '"' + header
								+ '"'
								+ "的活动，快加入示例应用看看吧！下载地址:http://www.demoapp.example");
						wbparams.put("visible", 0);
						AsyncWeiboRunner
								.requestAsync(
										"https://upload.api.weibo.com/2/statuses/upload.json",
										wbparams, "POST", mListener);
					}
				}

			}
		default:
			break;
		}
	}

	@Override
	// 当Activity返回时将这个方法带回
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens are ignored, so earlier selections stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case KEY_FOR_CATEGORY:
				tag_id = data.getExtras().getString("CATEID");
				String tagName = data.getExtras().getString("CATENAME");
				vote_type.setText(tagName);
				break;
			case OBTAIN_CITY_NAME:

				Neighbor_id = data.getExtras().getString("NID");
				String name = data.getExtras().getString("NNAME");
				mtv_comm.setText(name);
				break;
			case AVATAR_PHOTO_PICKED_WITH_DATA:
				Uri avatarUri = data.getData();
				String filePath = getPath(avatarUri);
				// If no file path can be resolved, nothing is uploaded.
				if (filePath == null) {// 图库没给出文件路径
					break;
				}
				file = ImageUtil.getimage(filePath, 480, 480);
				UpLoadImag();
				break;
			case AVATAR_CAMERA_WITH_DATA:
				// The camera picture is first registered with the gallery, then resized within 800
				// by 480 before upload.
				ImageUtil.galleryAddPic(this, mCurrentPhotoPath);
				file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
				lockScreen("");
				UpLoadImag();
				break;
			default:
				break;
			}
		}
	}

	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (Utils.IsNull(uri.getAuthority())) {
			return uri.getPath(); // file:// 没有authority
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return column_index < 0 ? null : cursor.getString(column_index);
	}

	/**
	 * Handles Weibo authorization: a valid session is saved and leaves the share box checked, a
	 * cancel unchecks it, and failures show a toast.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				SettingUtils.writeAccessToken(CreateEventsAty.this,
						mAccessToken);
				Log.e("anshuai", "我是新浪token");
				share_sina_checkbox.setChecked(true);
				showShortToast("授权成功");
			} else {
				// 授权失败，可能收到 Code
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
			share_sina_checkbox.setChecked(false);
			showShortToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast(e.getMessage());
		}

	}

	/**
	 * Handles the reply to the Weibo post: a status list counts as success only when it has
	 * entries, a single status counts as success, and any other text is shown as-is.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.e("anshuai", response);
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						showShortToast("分享成功");
					}
				} else if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status.parse(response);
					showShortToast("分享成功");
				} else {
					showShortToast(response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("anshuai", e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			showShortToast(info.toString());
		}
	};
}
