/*
 * Lets the user edit an existing event whose fields arrive as launching-Intent extras: title,
 * description, category, neighborhood, start time and up to four images. The user can then save
 * the changes or delete the event. Images are tracked twice: as URLs (photosList, plus the
 * "##"-joined photos string sent to the server) and as the ImageModel list behind the horizontal
 * list, where a trailing model without a value acts as the add slot. New images come from the
 * camera or gallery and are uploaded under key 1005. apiOnSuccess routes results by key: 1005
 * appends the uploaded URL, 100001 returns the edited fields with RESULT_OK, and 10051 closes with
 * RESULTCode_CLOSE. With the share checkbox on, saving also posts a Weibo status, and checking the
 * box triggers Weibo authorization if the stored token is empty.
 */
package com.fennenor.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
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
import com.fennenor.community.CheckAndDeleteImageAty;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

/**
 * onClick here serves the title-bar buttons, the delete button, and the category and neighborhood
 * rows; the date row and the image list register their own listeners.
 */
public class EventsEditAty extends BaseActivity implements View.OnClickListener {
	/**
	 * Carries the update and delete calls; each reply comes back through apiOnSuccess under the
	 * key passed with the call.
	 */
	private NetWorkRequest request = new NetWorkRequest(this);
	private Intent intent;
	private ImageButton left_btn, right_btn;
	private TextView center_title;
	private RelativeLayout ly_event_type, mlayout_select_comm,
			mLayout_getDate;
	private TextView vote_type, location_comm_assignment,
			vote_shuru_cutoffday;
	private EditText et_title, et_content_describe;
	private HorizontalListView listview_pots;
	private CheckBox share_sina_checkbox;
	private String access_token;
	private Button events_delete;
	/**
	 * Filled from Intent extras in onCreate; tag_id and neighbor_id are then replaced by picker
	 * results and sent with the update.
	 */
	private String id, tag_id, header, description, neighbor_id, name,
			start_time, IsExpireDate;
	/**
	 * URLs of the attached images, kept in step with photos: replaced by the Intent list in
	 * onCreate, replaced by the viewer's list on request 20, and extended after each upload.
	 */
	private ArrayList<String> photosList = new ArrayList<String>();

	/**
	 * Looks the buttons up inside the included top layout so its ids resolve to that bar; both
	 * buttons report to onClick, where left closes and right saves.
	 */
	private void InItTop() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.edit_launch_top_layout);
		left_btn = (ImageButton) parent.findViewById(R.id.left_btn);
		center_title = (TextView) parent.findViewById(R.id.center_title);
		right_btn = (ImageButton) parent.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		left_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.yes_icon);
		left_btn.setImageResource(R.drawable.no_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		center_title.setText("编辑活动");
	}

	private void InItView() {

		events_delete = (Button) findViewById(R.id.events_delete);
		ly_event_type = (RelativeLayout) findViewById(R.id.ly_event_type);
		vote_type = (TextView) findViewById(R.id.vote_type);
		et_title = (EditText) findViewById(R.id.title);
		et_content_describe = (EditText) findViewById(R.id.content_describe);
		location_comm_assignment = (TextView) findViewById(R.id.location_comm_assignment);
		vote_shuru_cutoffday = (TextView) findViewById(R.id.vote_shuru_cutoffday);
		listview_pots = (HorizontalListView) findViewById(R.id.imageList);
		share_sina_checkbox = (CheckBox) findViewById(R.id.share_sina_checkbox);
		events_delete.setOnClickListener(this);
		ly_event_type.setOnClickListener(this);
		mlayout_select_comm = (RelativeLayout) findViewById(R.id.select_comm);
		mlayout_select_comm.setOnClickListener(this);
		mLayout_getDate = (RelativeLayout) findViewById(R.id.vote_chioce_date);
		// Must run after mLayout_getDate is assigned on the line above, since it attaches the
		// listener to that field.
		getDateLayoutClick();

		share_sina_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ask for Weibo authorization when sharing is enabled without a token
						if (share_sina_checkbox.isChecked()) {
							// Relies on onCreate having read mAccessToken before InItView; a
							// successful AuthListener replaces it with the newly issued token.
							if (mAccessToken.getToken().equals("")) {
								mWeiboAuth
										.anthorize(new AuthListener());
							}
						}

					}
				});
	}

	WheelMain wheelMain;

	/**
	 * Returned after a successful delete so the caller can tell it apart from RESULT_OK, which
	 * follows a successful edit.
	 */
	public static final int RESULTCode_CLOSE = 101;
	/**
	 * Shared by onCreate's parse of start_time and the dialog's parse of wheelMain.getTime(), so
	 * both strings must match this pattern for selectTime to change.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private void getDateLayoutClick() {

		mLayout_getDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMyTimeDialog();
			}
		});

	}

	/**
	 * When true the picker also shows hour and minute wheels, matching the minute-level
	 * dateFormat.
	 */
	private boolean hasTime = true;
	// Defaults to one week from now
	private long selectTime = new Date().getTime() + 3600 * 24 * 7 * 1000;

	/**
	 * Seeds the wheels from selectTime, which is one week ahead by default (7 * 24 * 3600 * 1000 =
	 * 604,800,000 ms, within int range), the parsed start_time after onCreate, or the last
	 * confirmed pick.
	 */
	private void showMyTimeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(selectTime));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}

		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// On ParseException selectTime keeps its previous value, while the
							// label below still shows the wheel text.
							selectTime = dateFormat.parse(wheelMain.getTime())
									.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						vote_shuru_cutoffday.setText(wheelMain.getTime());

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();

	}

	/**
	 * Set by createImageFile before the camera starts, and read in onActivityResult because the
	 * camera writes to this path rather than returning data.
	 */
	private String mCurrentPhotoPath;
	public File file;
	/**
	 * Request codes that tell camera results from gallery results in onActivityResult.
	 */
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	/**
	 * Static, so it is filled lazily on the first camera request and shared by later instances.
	 */
	public static File PHOTO_DIR = null;
	/**
	 * Sends image uploads; the reply arrives in apiOnSuccess under key 1005.
	 */
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	private ImageAdapter adapter;
	private ImageModel imageModel = null;
	/**
	 * Backing list of the adapter: filled models in order, plus at most one trailing empty slot
	 * while fewer than four images exist.
	 */
	private List<ImageModel> imags = new ArrayList<ImageModel>(4);
	// Image URLs joined with "##"
	private String photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Weibo objects are set before InItView because the checkbox listener uses them, and views
		// are bound before the extras are written into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_events_edit);

		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.neighbors.example", "");
		mAccessToken = SettingUtils.readAccessToken(this);		

		InItTop();
		InItView();

		Intent intent = getIntent();
		// getExtras() returns null for an Intent without extras, so this screen requires a Bundle
		// with these keys.
		id = intent.getExtras().getString("id");
		tag_id = intent.getExtras().getString("tag_id");
		header = intent.getExtras().getString("header");
		start_time = intent.getExtras().getString("start_time");
		description = intent.getExtras().getString("description");
		photosList = intent.getStringArrayListExtra("photos");
		neighbor_id = intent.getExtras().getString("neighbor_id");
		name = intent.getExtras().getString("name");
		IsExpireDate = intent.getExtras().getString("isExpireDate");
		// tag_id must be a decimal integer string, or parseInt throws NumberFormatException.
		vote_type.setText(Utils.getTagName(Integer.parseInt(tag_id)));

		et_title.setText(header);
		et_content_describe.setText(description);
		location_comm_assignment.setText(name);
		vote_shuru_cutoffday.setText(start_time);
		try {// 时间框默认是原来的开始时间
			// A start_time in another pattern leaves selectTime at the one-week default while the
			// label shows start_time.
			selectTime = dateFormat.parse(start_time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Joins up to four URLs with "##"; for a, b, c it gives "a##b##c". Only sizes one to four
		// assign a value, and each loop pass computes the same string.
		if (photosList.size() > 0) {
			for (int i = 0; i < photosList.size(); i++) {
				if (photosList.size() == 1) {
					photos = photosList.get(i);
				} else if (photosList.size() == 2) {
					photos = photosList.get(0) + "##" + photosList.get(1);

				} else if (photosList.size() == 3) {
					photos = photosList.get(0) + "##" + photosList.get(1)
							+ "##" + photosList.get(2);

				} else if (photosList.size() == 4) {
					photos = photosList.get(0) + "##" + photosList.get(1)
							+ "##" + photosList.get(2) + "##" + photosList.get(3);
				}
			}
			Log.i("devlog2", "photos第一次=" + photos);
			// Each existing URL becomes a filled model, in list order, so adapter positions match
			// photosList indexes.
			for (int j = 0; j < photosList.size(); j++) {
				imageModel = new ImageModel();
				imageModel.setHasValue(true);
				imageModel.setUrl(photosList.get(j));
				imags.add(imageModel);
			}
			// Empty slot for adding another image, up to four
			if (4 > photosList.size()) {
				imageModel = new ImageModel();
				imageModel.setHasValue(false);
				imags.add(imageModel);
			}
		} else {
			// With no images the list holds only the add slot, and photos stays null until an
			// upload or viewer result sets it.
			imageModel = new ImageModel();
			imageModel.setHasValue(false);
			imags.add(imageModel);
		}
		adapter = new ImageAdapter(this, imags);
		listview_pots.setAdapter(adapter);

		
		// A filled item opens the viewer with request code 20 and the full URL list; the empty
		// slot opens the camera/gallery chooser.
		listview_pots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Log.i("devlog2",
						"imags.get(arg2).isHasValue()="
								+ imags.get(position).isHasValue());
				if (imags.get(position).isHasValue()) {
					Intent intent = new Intent(EventsEditAty.this,
							CheckAndDeleteImageAty.class);
					intent.putExtra("url", imags.get(position).getUrl());
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("list", photosList);
					startActivityForResult(intent, 20);
				} else {
					showUploadPicRem();
				}

			}
		});
	}

	/**
	 * The screen stays locked until apiOnSuccess case 1005 calls releaseScreen; hasTokenOverdue
	 * decides whether the upload is sent at all.
	 */
	private void UpLoadImag() {

		lockScreen("正在上传图片请稍后");
		access_token = SettingUtils.getInstance(EventsEditAty.this).getValue("access_token", "-1");
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			imagesRequest.UpLoadImg(1005, access_token, file,
					false);
		}
	}

	public void showUploadPicRem() {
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
				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent,
							AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(EventsEditAty.this, "没有找到照片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The camera is offered only while external storage reports MEDIA_MOUNTED.
	 */
	private void doPickPhotoAction() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}
			doTakePhoto();
		} else {
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}

	protected void doTakePhoto() {
		// EXTRA_OUTPUT makes the camera write the full image to photoFile, which is why the result
		// is read from mCurrentPhotoPath.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = null;
		try {
			photoFile = createImageFile();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent,
					AVATAR_CAMERA_WITH_DATA);
		} catch (IOException e) {
			Toast.makeText(EventsEditAty.this, "未找到系统相机程序",
					Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "Edit_Events_images" + timeStamp + ".jpg";
		File image = new File(ImageUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	public String getPath(Uri uri) {
		String path = null;
		if (uri != null && !Utils.IsNull(uri.getAuthority())) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to this activity's lifecycle.
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			if (actual_image_column_index >= 0)
				path = actualimagecursor.getString(actual_image_column_index);
		} else if (uri != null) {
			path = uri.getPath(); // file:// 没有authority
		}
		return path;

	}


	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);

		Gson gson = new Gson();
		switch (key) {
		case 1005:
			try {
				Log.e("devlog2", "上传图片=" + strMsg);
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(strMsg,
						UplodeImageParsing.class);
				// Appends with the same "##" separator used in onCreate, so "a##b" plus c becomes
				// "a##b##c".
				if (TextUtils.isEmpty(photos)) {// 图片全删了时是""
					photos = parsing.getData().getUrl();
				} else {
					photos = photos + "##" + parsing.getData().getUrl();
				}
				Log.i("devlog2", "photos第二次=" + photos);
				// Updates photosList as well so the viewer and later saves see the new URL.
				photosList.add(parsing.getData().getUrl());
				// Fill the trailing empty slot and append a new one if room is left
				ImageModel model = new ImageModel();
				model.setHasValue(false);
				// The last model is the add slot that was tapped, so it becomes the new image.
				// Example: [A, slot] becomes [A, B, slot], while [A, B, C, slot] becomes [A, B, C,
				// D] with no new slot.
				imags.get(imags.size() - 1).setHasValue(true);
				imags.get(imags.size() - 1).setUrl(parsing.getData().getUrl());

				if (imags.size() < 4) {
					imags.add(model);
				}
				adapter.setList(imags);
				adapter.notifyDataSetChanged();
				
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;
		case 100001:
			// An update reply with code 0 hands the edited title, description and joined photos
			// back to the caller; the extra keys are "tetle", "describe" and "photos".
			Log.e("devlog1", "编辑活动JSON" + strMsg);
			try {
				BaseParsing bp = gson.fromJson(strMsg, BaseParsing.class);
				showShortToast(bp.getCode() + "");
				if (bp.getCode() == 0) {
					showShortToast("修改成功");
					Intent intent = new Intent();
					intent.putExtra("tetle", et_title.getText().toString());
					intent.putExtra("describe", et_content_describe.getText().toString());
					intent.putExtra("photos", photos);
					setResult(RESULT_OK, intent);
					// Cleared after being copied into the result Intent.
					photos = "";
					finish();
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}

			break;
		case 10051:
			
			// A delete reply with code 0 finishes with RESULTCode_CLOSE; any other code only shows
			// a toast.
			Log.e("devlog1", "删除活动JSON" + strMsg);
			BaseParsing baseparsing = gson.fromJson(strMsg, BaseParsing.class);
			if (baseparsing.getCode() == 0) {
				showShortToast("删除成功");
				setResult(RESULTCode_CLOSE);
				finish();
			} else {
				showShortToast("删除失败");
			}

			break;
		}
		
	}

	
	/**
	 * Returns null after a toast when Utils.IsNull rejects the text; onClick treats null as a
	 * failed check.
	 */
	private String getmedt_Title() {
		String medt_Title = et_title.getText().toString();
		if (Utils.IsNull(medt_Title)) {
			showShortToast("请填写标题");
			medt_Title = null;
		}
		return medt_Title;
	}
	
	private String getmedt_Description() {
		String medt_Description = et_content_describe.getText().toString();
		if (Utils.IsNull(medt_Description)) {
			showShortToast("请填写描述");
			medt_Description = null;
		}
		return medt_Description;
	}

	// Start time in seconds
	private String getstartTime() {
		// Converts milliseconds to whole seconds, e.g. 1,700,000,000,123 ms becomes "1700000000".
		String time = selectTime / 1000 + "";
		if (Utils.IsNull(time)) {
			showShortToast("请选择开始时间");
			time = null;
		}
		return time;
		
	}
	

	
	/**
	 * Request codes for the category and neighborhood pickers, matched in onActivityResult.
	 */
	private final int KEY_FOR_CATEGORY = 1000;
	private static final int OBTAIN_CITY_NAME = 1234;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_event_type:

			intent = new Intent(this, CategoryActivity.class);
			startActivityForResult(intent, KEY_FOR_CATEGORY);

			break;

		case R.id.select_comm:
			Intent intent1 = new Intent(this, CityList.class);
			startActivityForResult(intent1, OBTAIN_CITY_NAME);
			break;
		case R.id.events_delete:
			// Sends the stored token, or "-1" when none is stored, and deletes at once without a
			// confirmation step.
			String token = SettingUtils.getInstance(EventsEditAty.this)
					.getValue("access_token", "-1");
			request.DeleteEvent(10051, token, id);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Saves only when hasTokenOverdue reports the token still valid, then checks title and
			// description before sending.
			boolean isover = hasTokenOverdue(100000);
			if (!isover) {
				access_token = SettingUtils.getInstance(EventsEditAty.this)
						.getValue("access_token", "-1");
				if (getmedt_Title() == null) {
					 showShortToast("请输入标题");
					break;
				} else if (getmedt_Description() == null) {
					showShortToast("请选择内容描述");
					break;
				}
				start_time = selectTime+"";

				Log.e("devlog2","photos="+photos);
				// The title and description getters run again here, so the text sent is the text
				// checked above; shareSina runs straight away without waiting for the server's
				// reply.
				request.UpdateEvent(100001, access_token, id,
						tag_id, getmedt_Title(), getmedt_Description(), photos,
						getstartTime(), IsExpireDate, neighbor_id);
				shareSina();
				
			}
			break;
		}
	}
	
	/**
	 * Does nothing unless the checkbox is checked. It posts the bundled icon as the picture with
	 * the event title in the status text; visible is 0, and the reply goes to mListener.
	 */
	private void shareSina() {
		if (share_sina_checkbox.isChecked()) {
			Drawable drawable = getResources().getDrawable(R.drawable.share_sina_icon);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			WeiboParameters wbparams = new WeiboParameters();
			wbparams.put("access_token", mAccessToken.getToken());
			wbparams.put("pic", bitmap);
			wbparams.put("status", "我在 @示例家园 " + " 中发起了\"" + getmedt_Title() + "\"的活动，快加入示例家园看看吧！下载地址:http://www.neighbors.example");
			wbparams.put("visible", 0);
			AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", wbparams,
					"POST", mListener);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelled pickers, viewer or camera leave every field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case OBTAIN_CITY_NAME:
				// The neighborhood picker returns its id under "NID" and its display name under
				// "NNAME".
				neighbor_id = data.getExtras().getString("NID");
				String name = data.getExtras().getString("NNAME");
				Log.e("devlog1", data.getExtras().getString("NNAME"));
				location_comm_assignment.setText(name);
				break;
			case KEY_FOR_CATEGORY:
				// The category picker returns its id under "CATEID" and its name under "CATENAME";
				// the new tag_id is sent on the next save.
				tag_id = data.getExtras().getString("CATEID");
				String tagName = data.getExtras().getString("CATENAME");
				vote_type.setText(tagName);
				break;
			case AVATAR_CAMERA_WITH_DATA:
				// Registers the capture with the gallery, then builds the upload file through
				// ImageUtil.getimage with bounds 800 and 480.
				ImageUtil.galleryAddPic(this, mCurrentPhotoPath);
				file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
				lockScreen("");
				UpLoadImag();
				break;

			case 20:// 删了一张图片
				// The viewer returns the remaining URLs; [a, c] re-joins to "a##c", and an empty
				// list gives "", which the 1005 branch treats as having no images.
				photosList = data.getStringArrayListExtra("list");
				photos = TextUtils.join("##", photosList);
				// Drops filled models whose URL is no longer in the returned list, leaving the add
				// slot in place.
				for (int i = 0; i < imags.size(); i++)
					if (imags.get(i).isHasValue() && !photosList.contains(imags.get(i).getUrl()))
						imags.remove(i);
				// If the list was full (four filled, no slot), a new model is appended to act as
				// the add slot again.
				if (imags.get(imags.size() - 1).isHasValue())
					imags.add(new ImageModel());
				adapter.notifyDataSetChanged();
				break;
			case AVATAR_PHOTO_PICKED_WITH_DATA:
				Uri mImageCaptureUri = data.getData();

				// The upload is skipped when the gallery gives no usable path.
				String path = getPath(mImageCaptureUri);
				if (path == null) {// 图库没给出文件路径
					break;
				}

				// Gallery images go through ImageUtil.getimage with bounds 480 and 480, unlike the
				// camera path.
				file = ImageUtil.getimage(path, 480, 480);
				UpLoadImag();

				break;
			}
		}
	}

	/**
	 * A reply starting with "statuses" is read as a list and counts as success only with a
	 * positive total. A reply starting with "created_at" is a single posted status. Any other
	 * reply is shown raw.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.e("devlog1", response);
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						showShortToast("分享成功");
					}
				} else if (response.startsWith("{\"created_at\"")) {
					Status.parse(response);
					showShortToast("分享成功");
				} else {
					showShortToast(response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("devlog1", e.getMessage());
			// The exception message is parsed as a Weibo error body for the toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			showShortToast(info.toString());
		}
	};
	/**
	 * A valid session stores the token and re-checks the box; a failure shows the returned code if
	 * there is one; cancelling unchecks the box so no share is attempted.
	 */
	class AuthListener implements WeiboAuthListener {        
		@Override        
		public void onComplete(Bundle values) {  
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);            
			if (mAccessToken.isSessionValid()) {
				SettingUtils.writeAccessToken(EventsEditAty.this, mAccessToken);                
				Log.e("devlog1", "我是新浪token");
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
			share_sina_checkbox.setChecked(false);   
			showShortToast("取消授权");
			
			}       
			@Override       
			public void onWeiboException(WeiboException e) {     
				showShortToast(e.getMessage());     
				}   
			}
	/**
	 * Declared last but assigned in onCreate before any listener can use them.
	 */
	private WeiboAuth mWeiboAuth;    
	 private Oauth2AccessToken mAccessToken;

}
