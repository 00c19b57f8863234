/*
 * Edits an existing group. onCreate fills the name, description, category, neighbourhood and
 * current image from intent extras, and keeps the group id for the update. Tapping the image runs
 * the same camera or gallery, crop and upload sequence as creation, and stores the uploaded URL in
 * photoUrl. Confirming checks that the name and description are non-empty, then sends an update
 * under key 1000134, using photoUrl when it is set and the original image URL otherwise. On a
 * success code the screen returns RESULT_OK with the edited values to its caller.
 */
package com.fennenor.group;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.GroupDetailsModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.UplodeImageParsing;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.SmartImageRoundCornerView;

import java.io.File;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

/**
 * 邻居圈编辑
 */
public class GroupEdtAty extends BaseActivity implements OnClickListener {
	private ImageButton left_btn;
	private ImageButton right_btn;
	private TextView center_title;
	private TextView category;
	private EditText name;
	private EditText des;
	private SmartImageRoundCornerView group_image;

	private TextView suoxuanid;
	private Gson gson = new Gson();
	private String photoUrl;
	private GroupDetailsModel model = new GroupDetailsModel();
	/*** 拿到群的原来图片 */
	private String Flag;
	/**群组id*/
	private String id;

	/**
	 * Both title buttons route to onClick: the left one closes without saving and the right one
	 * validates and saves.
	 */
	private void InItTop() {
		ViewGroup group = (ViewGroup) findViewById(R.id.edit_group_top_layout);
		left_btn = (ImageButton) group.findViewById(R.id.left_btn);
		center_title = (TextView) group.findViewById(R.id.center_title);
		right_btn = (ImageButton) group.findViewById(R.id.right_btn);
		center_title.setText("编辑群组");
		right_btn.setVisibility(View.VISIBLE);
		left_btn.setImageResource(R.drawable.no_icon);
		right_btn.setImageResource(R.drawable.yes_icon);
		// 返回按钮
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);

	}

	private void initView() {
		category = (TextView) findViewById(R.id.category1);
		name = (EditText) findViewById(R.id.name1);
		des = (EditText) findViewById(R.id.des1);

		suoxuanid = (TextView) findViewById(R.id.suoxuanid1);

		group_image = (SmartImageRoundCornerView) findViewById(R.id.group_image);
		group_image.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edt_group);
		model = (GroupDetailsModel) getIntent().getSerializableExtra("model");
		InItTop();
		initView();
		Intent intent = getIntent();

		// tag_id must be a numeric string, since Integer.parseInt throws otherwise. It is shown as
		// a name through Utils.getTagName. When it is absent, the label keeps its layout text.
		if (!Utils.IsNull(intent.getExtras().getString("tag_id")))
			category.setText(Utils.getTagName(Integer.parseInt(intent.getExtras()
					.getString("tag_id"))));
		name.setText(intent.getExtras().getString("name"));
		des.setText(intent.getExtras().getString("Describe"));
		suoxuanid.setText(intent.getExtras().getString("Neigbor_name"));
		// Keeps the current image URL so the update can resend it when no new picture was
		// uploaded.
		Flag = intent.getExtras().getString("Flag");
		group_image.setImageUrl(Flag);
		// Names the group to change in the update request.
		id = getIntent().getExtras().getString("id");

	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case 1005://图片修改
		{
			releaseScreen();
			Log.i("tag_one","上传图片的返回数据："+strMsg);
			UplodeImageParsing parsing = gson.fromJson(strMsg,
					UplodeImageParsing.class);
			// A non-zero code means the upload failed. photoUrl keeps its earlier value, so the
			// update falls back to it or to Flag.
			if (parsing.getCode() != 0) {
				showShortToast("上传失败");
				break;
			}
			// Kept for updateGroupInfo and shown at once.
			photoUrl = parsing.getData().getUrl();
			Log.e("tag_four", "群组的photoUrl="+photoUrl);
			group_image.setImageUrl(photoUrl);
			break;
		}
		case 1000134:
			Log.e("tag_three","剪辑群组JSon"+strMsg);
			BaseParsing	pBaseParsing=gson.fromJson(strMsg, BaseParsing.class);
			// On code 0 the caller gets the edited title and description, plus the new photo URL
			// only when one was uploaded, and then this screen closes.
			if(pBaseParsing.getCode()==0){
				showShortToast("已修改");
				Intent i=new Intent();
				i.putExtra("title", name.getText().toString());
				i.putExtra("del", des.getText().toString());
				if(photoUrl!=null&&!Utils.IsNull(photoUrl)){
					i.putExtra("photo", photoUrl);
				}
				setResult(RESULT_OK,i);
				finish();
			}else {
				showShortToast("错误:"+pBaseParsing.getCode());
			}break;
		default:
			break;
		}
	}
	/**
	 * Sends the edit under key 1000134 unless hasTokenOverdue reports the token as overdue. The
	 * image sent is photoUrl when set, else Flag, so an edit without a new picture keeps the old
	 * image.
	 */
	private void updateGroupInfo() {

		boolean iso = hasTokenOverdue(1000134);
		if (!iso) {
			NetWorkRequest request = new NetWorkRequest(this);
			String token = SettingUtils.getInstance(this).getValue(
					"access_token", "-1");
			if(!Utils.IsNull(photoUrl)){
				request.updateGroupInfo(1000134, token, id,
						name.getText().toString(), photoUrl, des.getText()
						.toString());
			}else{
				request.updateGroupInfo(1000134, token, id,
						name.getText().toString(), Flag, des.getText()
						.toString());
			}
			

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_image:
			showUploadPicRem();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			readyDo();
			break;
		default:
			break;
		}
	}

	/**
	 * Name and description must both be non-empty. The first empty one gets a toast and no request
	 * is made.
	 */
	private void readyDo() {
		if (Utils.IsNull(name.getText().toString())) {
			showShortToast("群组名称不能为空");
		} else if (Utils.IsNull(des.getText().toString())) {
			showShortToast("群组描述不能为空");
		} else {
			
			updateGroupInfo();
		}

	}

	/**
	 * The top button takes a photo and the bottom one opens the gallery. Each closes the dialog
	 * before starting its screen, and results return to onActivityResult.
	 */
	public void showUploadPicRem() {
		final CommonRemDialog dialog = new CommonRemDialog(
				GroupEdtAty.this);
		dialog.setTopBtnText("拍照");
		dialog.setDownBtnText("选择图片");
		dialog.setCancelBtnText("取消");
		if (dialog != null) {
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
						// Launch picker to choose photo for selected contact
						final Intent intent = new Intent(
								Intent.ACTION_GET_CONTENT, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent,
								AVATAR_PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(GroupEdtAty.this, "没有找到照片",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			if (!(dialog == null || dialog.isShowing())) {
				dialog.show();
			}
		}
	}
	/** 拍摄后的原始图片地址 */
	public static File PHOTO_DIR = null;
	/**图片文件**/
	private File file;
	/**图片路径**/
	private String photos;
	 /**图像裁剪返回标记*/
	 private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Codes 3, 4001 and 4002 let onActivityResult tell the crop, gallery and camera results apart.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001; // 请求码
	/** 相机 */
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	/**
	 * Upload helper used by UpLoadImag. Its replies reach apiOnSuccess under key 1005.
	 */
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The shot goes to group_head.jpg at the storage root, and onActivityResult rebuilds
			// this same path to crop it.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "group_head.jpg")));
			startActivityForResult(intent, AVATAR_CAMERA_WITH_DATA);
			
		} catch (final Exception e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 通过拍照获取图片
	 */
	private void doPickPhotoAction() {
		// The camera path needs mounted external storage for the output file.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils
						.getExternalCacheDir(GroupEdtAty.this);
			}
			doTakePhoto(); // 拍照后裁剪
		} else {
			Toast.makeText(GroupEdtAty.this, "没有可用的存储卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 点击之后上传图片
	 */
	private void UpLoadImag() {
		String 	Token = SettingUtils.getInstance(this).getValue(
				"access_token", "-1");
		boolean isOverdue = hasTokenOverdue(1005);
		// Runs whenever hasTokenOverdue(1005) is false, with the stored token or the default "-1".
		// The reply arrives in apiOnSuccess under 1005.
		if (!isOverdue) {
			imagesRequest.UpLoadImg(1005, Token,
					file, false);
		}
	}

	/*
	 * 根据Activity 的返回结果 （non-Javadoc）
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped. Only the camera, gallery and crop codes are handled here.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case AVATAR_CAMERA_WITH_DATA:
			final File pickedFile = new File(
					Environment.getExternalStorageDirectory()
							+ "/group_head.jpg");
			// file points at the raw shot until the crop result replaces it with the scaled copy.
			file = new File(Environment.getExternalStorageDirectory()
					+ "/group_head.jpg");
			startPhotoZoom(Uri.fromFile(pickedFile));
			break;

		case AVATAR_PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序对图片进行裁剪
	 * 
	 * @param
	 */
	private void startPhotoZoom(Uri uri) {
		// Requests a square crop scaled to 150 by 150, returned inside the result intent under
		// PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		/*
		 * 宽高的比例
		 */
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		/*
		 * 设置裁剪图片的宽高
		 */
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// Gets a path from the crop result, builds the upload file with sizes 160 and 160, and
			// uploads at once. Null extras skip the upload.
			photos = ImageUtil.getPhotoPath(this, picdata);// 获取路径
			file = ImageUtil.getimage(photos, 160, 160);
			UpLoadImag();
		}
	}

	public String getPath(Uri uri) {
		if (uri == null || uri.getAuthority().equals("")) {
			return null;
		}

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}
}
