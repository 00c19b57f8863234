/*
 * Lets the user edit an existing vote that arrives as a serialized model under the "data" intent
 * extra. The form is pre-filled with the title, description, read-only options, range and end
 * time. The user can then change photos, range and deadline, and either submit the edit or delete
 * the vote. Requests are tagged with integer keys, and replies return through apiOnSuccess: 1203
 * for edit, 1206 for delete, 1005 for an image upload. Photos are kept in three parallel forms:
 * the comma-joined string photos, the list photosList, and the strip models imags. After an edit
 * is sent, a status can also be posted to Weibo, with authorization first if no token is stored.
 */
package com.fennenor.vote;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;
import com.fennenor.community.CheckAndDeleteImageAty;
import com.fennenor.model.ImageModel;
import com.fennenor.model.VoteDatailModel;
import com.fennenor.model.VoteDatailModel3;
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
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

/**
 * Handles clicks on the title bar buttons, the date row, the range row and the delete button
 * through its own onClick.
 */
public class Vote_edtAty extends BaseActivity implements View.OnClickListener {

	private NetWorkRequest request = new NetWorkRequest(this);
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	/**
	 * Models shown in the photo strip; a model whose hasValue is false is the add-photo slot and
	 * sits last while there is room.
	 */
	private List<ImageModel> imags = new ArrayList<ImageModel>(4);
	private ImageAdapter adapter;
	private Gson gson = new Gson();
	/**
	 * Result code returned after a successful delete, distinct from the RESULT_OK returned after a
	 * successful edit.
	 */
	public static final int RESULTCode_CLOSE = 101;
	/**
	 * Comma-joined photo URLs sent with the edit; stays null until set from the incoming photos or
	 * by the first upload, and the 1005 branch checks for that null.
	 */
	private String photos;
	private  File file;
	// 创建目录
	public static File PHOTO_DIR = null;
	/**
	 * Absolute path the camera writes to; set by createImageFile before the capture starts and
	 * read back in onActivityResult.
	 */
	private String mCurrentPhotoPath;
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;// 相册取得数据
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;// 拍照

	/**
	 * Deadline in epoch milliseconds; defaults to one week ahead (7*24*60*60*1000 = 604,800,000
	 * ms), but initView replaces it with the vote's stored end time.
	 */
	private long selectTime = new Date().getTime() + 7 * 24 * 60 * 60 * 1000;
	/**
	 * Rows for the read-only option list; each map holds an option label and its value.
	 */
	private ArrayList<HashMap<String, String>> arrayhs = new ArrayList<HashMap<String, String>>();

	private EditText medt_vote_title;
	private EditText medt_vote_describe;
	private HorizontalListView listview_pots;
	private RelativeLayout mlayout_data;
	private RelativeLayout mlayout_range;
	private Button mbtn_delete;
	private Intent intent;
	private HashMap<String, String> hsmap;
	private VoteDatailModel3 model3;
	private ArrayList<VoteDatailModel3> modle3List;
	private ListView mlv;
	private TextView mtv_vote_shuru_ruegoday;
	private TextView mtv_vote_shuru_cutoffday;
	private View fengexian;
	private TextView mtv_vote_create_addchioce;
	private VoteDatailModel data = new VoteDatailModel();
	/**
	 * Read when the activity is constructed; "-1" when no neighbor id is stored.
	 */
	private String Neighbor_id = SettingUtils.getInstance(
			Vote_edtAty.this).getValue("neighbor_id", "-1");
	private TextView vote_shuru_cutoffday;
	private TextView vote_create_cutoffday;
	private ImageButton left_btn;
	private TextView center_title;
	private ImageButton right_btn;
	/**
	 * Range code sent with the edit: "0" shows as unrestricted and "1" as the user's own
	 * community, as set by initView and showRangeDialog.
	 */
	private String range;
	private CheckBox vote_share_check;
	private ArrayList<String> photosList = new ArrayList<String>();

	/**
	 * Wires the title bar: the left button closes without saving and the right button submits;
	 * both route to onClick.
	 */
	private void InItTop() {
		ViewGroup mtop = (ViewGroup) findViewById(R.id.vote_top_layout);
		left_btn = (ImageButton) mtop.findViewById(R.id.left_btn);
		center_title = (TextView) mtop.findViewById(R.id.center_title);
		right_btn = (ImageButton) mtop.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		center_title.setText("编辑投票");
		left_btn.setImageResource(R.drawable.no_icon);
		right_btn.setImageResource(R.drawable.yes_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}

	/**
	 * Binds the views and fills them from the incoming model, also assigning the data field that
	 * onCreate reads next, so it must run before the photo setup.
	 */
	private void initView() {
		fengexian = findViewById(R.id.fengexian);
		mbtn_delete = (Button) findViewById(R.id.vote_delete);
		mtv_vote_shuru_ruegoday = (TextView) findViewById(R.id.vote_shuru_ruegoday);
		mlayout_range = (RelativeLayout) findViewById(R.id.vote_chioce_range);
		mtv_vote_shuru_cutoffday = (TextView) findViewById(R.id.vote_shuru_cutoffday);
		mlayout_data = (RelativeLayout) findViewById(R.id.vote_chioce_date);
		listview_pots = (HorizontalListView) findViewById(R.id.imageList01);
		vote_shuru_cutoffday = (TextView) findViewById(R.id.vote_shuru_cutoffday);
		vote_create_cutoffday = (TextView) findViewById(R.id.vote_create_cutoffday);
		vote_share_check=(CheckBox) findViewById(R.id.vote_share_check);
		mlayout_data.setOnClickListener(this);
		mlayout_range.setOnClickListener(this);
		mbtn_delete.setOnClickListener(this);
		mtv_vote_create_addchioce = (TextView) findViewById(R.id.vote_create_addchioce);
		mlv = (ListView) findViewById(R.id.vote_listview);
		medt_vote_title = (EditText) findViewById(R.id.vote_title);
		medt_vote_describe = (EditText) findViewById(R.id.vote_notice_describe);
		vote_create_cutoffday.setText("截止时间");
		mtv_vote_create_addchioce.setVisibility(View.GONE);
		data = (VoteDatailModel) getIntent().getSerializableExtra("data");
		modle3List = data.getResult().getResults();
		// Labels are numbered from 1, so the third option is labelled with 3.
		for (int i = 0; i < modle3List.size(); i++) {
			model3 = modle3List.get(i);
			Log.i("VoteEdit", "编辑界面Value:" + model3.getValue());
			hsmap = new HashMap<String, String>();
			hsmap.put("value", model3.getValue());
			hsmap.put("xuanxiang", "选项" + (i + 1));
			arrayhs.add(hsmap);
		}
		// Each row maps the label key to vote_edt01 and the value key to vote_tv01.
		SimpleAdapter adapter = new SimpleAdapter(this, arrayhs,
				R.layout.vote_create_lv_item, new String[] { "xuanxiang",
						"value" },new int[] { R.id.vote_edt01, R.id.vote_tv01 });
		mlv.setAdapter(adapter);
		// Must follow setAdapter, because the height is measured through the adapter; the list is
		// sized so all options show without scrolling.
		setListViewHeightBasedOnChildren(mlv);
		medt_vote_title.setText(data.getHeader());
		medt_vote_describe.setText(data.getDescription());
		range=data.getRange();
		// A range code other than "0" or "1" leaves the label as it was.
		if(data.getRange().equals("0")){
			mtv_vote_shuru_ruegoday.setText("不限");
		}else if(data.getRange().equals("1")){
			mtv_vote_shuru_ruegoday.setText("所在小区");
		}
		runOnUiThread(new Runnable() {
			public void run() {
				// The end time arrives as a string of epoch seconds.
				int endTime = Integer.parseInt(data.getEnd_time());
				vote_shuru_cutoffday.setText(Utils.paserTime(endTime));
				// The long multiplier keeps the product from overflowing int, e.g. 1700000000
				// becomes 1,700,000,000,000 ms.
				selectTime = endTime * 1000L;// 截止时间默认是原来的
			};
		});
		fengexian.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_vote);
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.app-download.example", "");
		// The token read here is the one the share checkbox and the submit button consult later.
		mAccessToken = SettingUtils.readAccessToken(this);
		InItTop();
		initView();
		Log.i("VoteEdit", "传过来的data=" + data.getPhotos());
		photosList = data.getPhotos();
		// Builds the comma-joined string for one to four URLs, e.g. [a, b] gives "a,b"; every pass
		// of the loop yields the same string.
		if (photosList.size() > 0) {
			for (int i = 0; i < photosList.size(); i++) {
				if (photosList.size() == 1) {
					photos = photosList.get(i);
				} else if (photosList.size() == 2) {
					photos = photosList.get(0) + "," + photosList.get(1);
				} else if (photosList.size() == 3) {
					photos = photosList.get(0) + "," + photosList.get(1) + ","
							+ photosList.get(2);
				} else if (photosList.size() == 4) {
					photos = photosList.get(0) + "," + photosList.get(1) + ","
							+ photosList.get(2) + "," + photosList.get(3);
				}
			}
			Log.i("VoteEdit", "photos第一次=" + photos);
			// Each existing photo becomes a filled slot in the strip.
			for (int i = 0; i < photosList.size(); i++) {
				imageModel = new ImageModel();
				imageModel.setHasValue(true);
				imageModel.setUrl(photosList.get(i));
				imags.add(imageModel);
			}
			// The add slot is appended only while there is room, so four photos leave no add slot.
			if (4 > photosList.size()) {
				imageModel = new ImageModel();
				imageModel.setHasValue(false);
				imags.add(imageModel);
			}
		} else {
			// With no photos, the strip holds only the add slot.
			imageModel = new ImageModel();
			imageModel.setHasValue(false);
			imags.add(imageModel);
		}
		adapter = new ImageAdapter(this, imags);
		listview_pots.setAdapter(adapter);
		listview_pots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("VoteEdit", "imags.get(arg2).isHasValue()="
						+ imags.get(position).isHasValue());
				// A filled slot opens the image viewer with its URL, its position and the full
				// list under request code 20; the add slot offers camera or gallery instead.
				if (imags.get(position).isHasValue()) {
						Intent intent = new Intent(Vote_edtAty.this,
								CheckAndDeleteImageAty.class);
						intent.putExtra("url",imags.get(position).getUrl());
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("list", photosList);
						startActivityForResult(intent, 20);
				} else {
					showUploadPicRem();
				}
			}
		});
		vote_share_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box while the stored Weibo token is empty starts authorization, and
				// AuthListener then sets the box according to the outcome.
				if (vote_share_check.isChecked()&&mAccessToken.getToken().equals("")) {
					mWeiboAuth.anthorize(new AuthListener());
					}
			}
		});
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		// Each reply is first parsed as BaseParsing to read its code, then dispatched by request
		// key.
		BaseParsing parsing = gson.fromJson(strMsg, BaseParsing.class);
		switch (key) {
		case 1203:
			Log.e("WeiboShare", "KEY_EDIT_VOTE" + strMsg);
			// On success, the new title, description and photo string go back with RESULT_OK, and
			// photos is cleared before finishing.
			if (parsing.getCode() == 0) {
				showShortToast("修改成功");
				intent = new Intent(Vote_edtAty.this,Vote_detailAty.class);
				intent.putExtra("tetle", medt_vote_title.getText().toString());
				intent.putExtra("describe", medt_vote_describe.getText().toString());
				intent.putExtra("photos", photos);
				setResult(RESULT_OK, intent);
				photos="";
				finish();
			}
			break;
		case 1206:
			Log.i("VoteEdit", "删除投票" + strMsg);
			if (parsing.getCode() == 0) {
				showShortToast("删除成功");
				// On success, RESULTCode_CLOSE is returned instead of RESULT_OK.
				setResult(RESULTCode_CLOSE);
				finish();
			}
			break;
		case 1005:
			UplodeImageParsing entity = gson.fromJson(strMsg,
					UplodeImageParsing.class);
			// Releases the screen lock taken before the upload, whether or not the upload
			// succeeded.
			releaseScreen();
			if (entity.getCode() != 0) {
				showShortToast("上传失败");
				break;
			}
			// The first URL starts the string and later ones follow a comma, e.g. "a" plus "b"
			// gives "a,b".
			if(photos==null){
				photos=entity.getData().getUrl();
			}else{
				photos = photos + "," + entity.getData().getUrl();
			}
			photosList.add(entity.getData().getUrl());
			Log.i("VoteEdit", "photos第二次=" + photos);
			ImageModel model = new ImageModel();
			model.setHasValue(false);
			// The new URL fills the last slot, which was the add slot. A fresh add slot is
			// appended only below four slots, so three slots grow to four, while four stay four,
			// all filled.
			imags.get(imags.size() - 1).setHasValue(true);
			imags.get(imags.size() - 1).setUrl(entity.getData().getUrl());
			if (imags.size() < 4) {
				imags.add(model);
			}
			Log.e("VoteEdit", "imags=" + imags.toString());
			adapter.setList(imags);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg, int request) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_chioce_date:
			showMyTimeDialog();
			break;
		case R.id.vote_chioce_range:
			showRangeDialog();
			break;
		case R.id.vote_delete:
			// Uses the token read at construction; the reply arrives under key 1206.
			request.deleteVote(1206, token, data.getId());
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The edit goes out only when hasTokenOverdue reports the token valid for key 1203.
			boolean isover = hasTokenOverdue(1203);
			if (!isover) {
				Log.e("WeiboShare", photos+"打印一下");
				// The deadline is sent in epoch seconds (selectTime / 1000), while the current
				// time is sent in milliseconds.
				request.editVote(1203, token,data.getId(), medt_vote_title.getText()
						.toString(), medt_vote_describe.getText().toString(),
						String.valueOf(new Date().getTime()),
						String.valueOf(selectTime / 1000), range, Neighbor_id,
						photos);
				// The Weibo post is sent right after the edit request, without waiting for its
				// reply, with the app icon attached; mListener handles the response.
				if(vote_share_check.isChecked()){
					Drawable drawable = getResources().getDrawable(R.drawable.share_sina_icon);
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					WeiboParameters wbparams = new WeiboParameters();
					wbparams.put("access_token",mAccessToken.getToken());
					wbparams.put("pic", bitmap);
					wbparams.put("status", "我在 @样例应用  "+"中发起了\""+medt_vote_title.getText().toString()+"\""+"的投票，快加入样例应用看看吧！下载地址:http://www.app-download.example");
					wbparams.put("visible",0);
					AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json",
							wbparams, "POST", mListener);
				}
			}
			break;
		default:
			break;
		}
	}

	// 优化listview（使得listview可以显示完全。方法是：得到listview的所有item的高度之和）
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		if (listView != null) {
			// Height is the sum of the row heights plus one divider between each pair, e.g. three
			// 50 px rows with 2 px dividers give 150 + 2*2 = 154 px.
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
					// Each row is built fresh, with no convert view, only to be measured.
					View listItem = listAdapter.getView(i, null, listView);
					// Passing 0 for both specs means UNSPECIFIED mode, so each row reports its
					// natural height.
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				// listView.getDividerHeight()获取子项间分隔符占用的高度
				// params.height最后得到整个ListView完整显示需要的高度
				listView.setLayoutParams(params);
			}
		}
	}

	/**
	 * The top button takes a photo and the down button opens the gallery; each result returns to
	 * onActivityResult under its own request code.
	 */
	public void showUploadPicRem() {

		final CommonRemDialog dialog = new CommonRemDialog(Vote_edtAty.this);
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
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent,
							AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(Vote_edtAty.this, "没有找到照片",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Capture needs mounted external storage; PHOTO_DIR is filled once and kept in the static
	 * field.
	 */
	private void doPickPhotoAction() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (null == PHOTO_DIR) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}
			doTakePhoto();
		} else {
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}

	protected void doTakePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera writes the full image to the file from createImageFile, and that step is
			// the source of the IOException caught below.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, AVATAR_CAMERA_WITH_DATA);
		} catch (IOException e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Create a image file name
	 * 
	 * @throws IOException
	 */
	@SuppressLint("SimpleDateFormat") private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name has one-second resolution, so two shots taken within the same second get the
		// same file name.
		String timeStamp = sf.format(new Date());
		String imageFileName = "Edit_vote_images" + timeStamp +".jpg";
		File image = new File(ImageUtil.getAlbumDir(), imageFileName);
		// Kept so the capture branch in onActivityResult can find the image file.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, including a result from the image viewer
		// under code 20.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case AVATAR_PHOTO_PICKED_WITH_DATA:
			// The gallery URI is resolved to a path and scaled by ImageUtil.getimage with 800 and
			// 480. The screen is then locked until the 1005 reply arrives.
			Uri uri = data.getData();
			String path = getPath(uri);
			file = ImageUtil.getimage(path, 800, 480);
			lockScreen("");
			UpLoadImag();
			break;
		case AVATAR_CAMERA_WITH_DATA:
			// The shot is first added to the media gallery, then scaled and uploaded the same way
			// as a gallery pick.
			ImageUtil.galleryAddPic(this, mCurrentPhotoPath);
			file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
			lockScreen("");
			UpLoadImag();
			break;
		case 20:// 删除了一张图片: 按剩下的重排
			// The viewer returns the remaining URLs; photos, photosList and the strip are all
			// rebuilt from that list, e.g. [a, c] gives "a,c".
			photos = TextUtils.join(",", photosList = data.getStringArrayListExtra("list"));
			imags.clear();
			for (String url : photosList) {
				(imageModel = new ImageModel()).setHasValue(true);
				imageModel.setUrl(url);
				imags.add(imageModel);
			}
			imags.add(new ImageModel());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Looks up the MediaStore DATA column for the URI; returns null for a null URI or an empty
	 * authority.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (uri == null || uri.getAuthority().equals("")) {
			return path;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row is read.
		cursor.moveToFirst();
		path = cursor.getString(column_index);
		return path;
	}

	/**
	 * 上传投票图片
	 */
	private void UpLoadImag() {
		// Reads the token from settings at upload time, not from the token field.
		String Token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		// Sends the upload only when hasTokenOverdue(1005) reports the token valid; the reply
		// comes back under key 1005.
		boolean isOverdue = hasTokenOverdue(1005);
		if (!isOverdue) {
			imagesRequest.UpLoadImg(1005, Token, file, false);
		}
	}

	/**
	 * The top button sets range to "1" and the down button to "0"; the choice is kept in range
	 * until submit and shown in the label.
	 */
	private void showRangeDialog() {
		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("所在小区");
		dialog.setCancelBtnText("取消");
		dialog.setDownBtnText("不限");
		dialog.setOnButtonTopClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				range="1";
				mtv_vote_shuru_ruegoday.setText("所在小区");
			}

		});
		dialog.setOnButtonDownClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				range="0";
				mtv_vote_shuru_ruegoday.setText("不限");
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	// 是否要有时间
	private boolean hasTime = true;
	
	 /**
	  * Parses the text from WheelMain.getTime; if that text does not fit this pattern,
	  * ParseException leaves selectTime unchanged while the label still shows the new text.
	  */
	 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 日期选择器
	 */
	WheelMain wheelMain;

	/**
	 * Scratch reference reused while building strip models.
	 */
	private ImageModel imageModel = null;

	private void showMyTimeDialog() {

		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		// The picker starts at the current deadline; Calendar.MONTH is zero-based (March gives 2)
		// and is passed on as is.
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
							// Parsed in the default time zone, the same zone the Calendar used to
							// split selectTime above.
							selectTime = dateFormat.parse(wheelMain.getTime())
									.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						mtv_vote_shuru_cutoffday.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * 分享新浪微博
	 */
	private String token = SettingUtils.getInstance(this).getValue(
			"access_token", "-1");
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	/**
	 * A valid token is saved and the share box checked; otherwise a toast is shown, with the
	 * returned code appended when present.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				SettingUtils.writeAccessToken(Vote_edtAty.this, mAccessToken);
				vote_share_check.setChecked(true);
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
			// Cancelling authorization unchecks the box, so no share is attempted on submit.
			vote_share_check.setChecked(false);
			showShortToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast(e.getMessage());
		}
	}
	
	/**
	 * Handles the reply to the status upload, telling reply types apart by their leading JSON key.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.e("WeiboShare", response);
				// A list reply counts as shared only when total_number is above zero; a
				// single-status reply always counts; any other text is shown as it is.
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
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
			Log.e("WeiboShare", e.getMessage());
			// The exception message is parsed as a Weibo error body for display.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			showShortToast(info.toString());

		}
	};
}
