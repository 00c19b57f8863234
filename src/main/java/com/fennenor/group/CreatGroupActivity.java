/*
 * Creates a group in several steps: the user picks a head image by camera or gallery, crops it
 * square and uploads it, picks a category and a neighbourhood, then confirms. The picker, crop,
 * category and neighbourhood screens all report back to onActivityResult, keyed by request code,
 * and fill file, flagPath, tag_id and nid. Confirming first asks clientUtil to create a room. Its
 * Loginhandler reports the outcome, and only on success is the group sent to the server under key
 * 1006. Server replies arrive in apiOnSuccess under the same keys that were passed to the
 * requests.
 */
package com.fennenor.group;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.welvelix.client.ClientUtil;
import com.fennenor.citylist.CityList;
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
 * 
 *创建群组
 */
public class CreatGroupActivity extends BaseActivity implements OnClickListener{
	/**左右按钮*/
	private ImageButton left_btn,right_btn,mbtn_back;
	/**标题 */
	private TextView title,mtv_commName;
	/**背景 */
	private RelativeLayout category_layout,mlayout_nid;

	/**群头*/
	private SmartImageRoundCornerView flag;
	/**群名*/
	private EditText name;
	/**所属分类*/
	private TextView category;
	/**群简介*/
	private EditText des;
	/**所属分类的id*/
	private String tag_id;
	/**图片文件*/
	private File file;
	/**图片路径*/
	private String photos;
	/**分类的Key*/
	private final int KEY_FOR_CATEGORY = 1000;
	
	/** 小区的Key，用于传递给选择小区的标示 */
	private final int KEY_FOR_NID = 2000;

	/** 小区id */
	private String nid;
	
	/**上传图片返回的路径*/
	private String flagPath;
	/**ID*/
	private static final String AID = "1";
	/**
	 * Room creation goes through this object. The handler set in init receives the outcome and
	 * reads the room JID from it.
	 */
	private ClientUtil clientUtil = new ClientUtil();
	/**
	 * Copied from clientUtil.JID once the room exists, and sent with the group data.
	 */
	private String JID;
	/** 拍摄后的原始图片地址 */
	public static File PHOTO_DIR = null;
	/** 图像裁剪返回标记 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Request codes 3, 4001, 4002, 1000 and 2000 are all distinct, so onActivityResult can tell
	 * the crop, gallery, camera, category and neighbourhood results apart.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001; // 请求码
	/** 相机 */
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	/** 数据处理类 */
	private UploadImagesRequest uploadImagesRequest = new UploadImagesRequest(this);
	/** 网络操作类 */
	private NetWorkRequest workRequest = new NetWorkRequest(this);
	
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	/**
	 * Finds the title bar and the neighbourhood row and routes their clicks to onClick. The right
	 * button confirms and the left one closes.
	 */
	private void initTop(){
		ViewGroup group = (ViewGroup)findViewById(R.id.title);
		 mbtn_back=(ImageButton) findViewById(R.id.title).findViewById(R.id.left_btn);
		 mtv_commName=(TextView) findViewById(R.id.suoxuanid);
		 mlayout_nid=(RelativeLayout) findViewById(R.id.nid);
		left_btn = (ImageButton)group.findViewById(R.id.left_btn);
		right_btn = (ImageButton)group.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		left_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.yes_icon);
		left_btn.setImageResource(R.drawable.no_icon);
		title = (TextView)group.findViewById(R.id.center_title);
		title.setText(getResources().getString(R.string.creat_group));
		right_btn.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		mlayout_nid.setOnClickListener(this);
	mbtn_back.setOnClickListener(this);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_group);
		// initTop must run before init, because init writes the saved neighbourhood name into
		// mtv_commName, which initTop looks up.
		initTop();
		init();
	}
	
	private void init(){
		flag = (SmartImageRoundCornerView)this.findViewById(R.id.flag);
		name = (EditText)this.findViewById(R.id.name);
		des = (EditText)this.findViewById(R.id.des);
		category = (TextView)this.findViewById(R.id.category);
		category_layout = (RelativeLayout)this.findViewById(R.id.category_layout);
		flag.setOnClickListener(this);
		category_layout.setOnClickListener(this);
		
		//得到小区id和名称
		nid=SettingUtils.getInstance(this).getValue("neighbor_id","-1");
		// The stored name is shown as is, so with nothing saved the label reads the default "-1".
		mtv_commName.setText(SettingUtils.getInstance(this).getValue("neighbor_name","-1"));
		// Receives the outcome of clientUtil.createRoom. A what of 1 means the room exists and the
		// group request follows. A what of 0 unlocks the screen and shows a failure toast. Other
		// values are ignored.
		clientUtil.Loginhandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					JID = clientUtil.JID;
					creatGroup();
				}else if(msg.what == 0){
					releaseScreen();
					showShortToast("创建失败");
					Log.i("tag_one", "创建失败");
				}
			}
		};
	}
	
	/**
	 * Checks, in order, for a group name, a picked image file that exists on disk, a category id
	 * and a neighbourhood id. The first one missing gets a toast and nothing is sent. When all are
	 * set, the screen is locked and only the room is created here; the group is sent later from
	 * the handler.
	 */
	private void redayToCreat(){
		String groupName = name.getText().toString();
		if(Utils.IsNull(groupName)){
			showShortToast(getResources().getString(R.string.group_name_null));
		}else if(file == null || !file.exists()){
			showShortToast(getResources().getString(R.string.group_flag_null));
		}else if(Utils.IsNull(tag_id)){
			showShortToast(getResources().getString(R.string.tage_id_null));
		}else if(Utils.IsNull(nid)){
			showShortToast("选择nid");
		}else{
			lockScreen("正在提交");
			Log.e("tag_five", "groupName="+groupName);
			clientUtil.createRoom(groupName);
		}
	}
	
	private void creatGroup(){
		// The access token defaults to "-1" when none is stored.
		String Token = SettingUtils.getInstance(this).getValue("access_token","-1");
		String desStr = des.getText().toString();
		String nameStr = name.getText().toString();
		boolean isOverdue = hasTokenOverdue(1006);
		if(!isOverdue){
			Log.i("tag_one", "所谓的nid="+nid);
			Log.i("tag_four","JID"+JID);
			// Sends the uploaded image URL from flagPath along with the category, description,
			// room JID and neighbourhood. Nothing is sent when hasTokenOverdue(1006) reports true.
			workRequest.CreatGroup(1006, Token, nameStr,flagPath,tag_id, desStr, JID, nid);
		}
	}
	
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		// Dispatches on the key given when the request was made: 1006 is group creation and 1005
		// is the image upload.
		switch (key) {
		case 1006:
			try{
				Log.e("tag_five", strMsg);
				// Unlocking comes before parsing, so the screen is freed even if parsing throws.
				// Null and malformed replies are only logged.
				releaseScreen();
				BaseParsing parsing=gson.fromJson(strMsg, BaseParsing.class);
				int code=parsing.getCode();
				// A code of 0 means the group was created and the screen closes. Any other code
				// shows the raw reply in the toast.
				if(code==0){
					showShortToast(getResources().getString(R.string.create_group_suc));
					finish();
				}else{
					showShortToast("创建失败"+strMsg);
				}
			}
			catch (NullPointerException e) {
				Log.e("tag_two", e.toString());
			}catch (JsonParseException e) {
				Log.e("tag_two", e.toString());
			}
			break;
		case 1005:
		{
			try {
				Log.e("tag_two", "图片的："+strMsg);
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(strMsg, UplodeImageParsing.class);
				// The returned URL becomes flagPath, which creatGroup later sends as the group
				// image, and it is shown in the head view at once.
				flagPath = parsing.getData().getUrl();
				Log.e("tag_five", "flagPath="+flagPath);
				 flag.setImageUrl(flagPath);
			} catch (NullPointerException e) {
				Log.e("tag_two", e.toString());
			}catch (JsonParseException e) {
				Log.e("tag_two", e.toString());
			}
		}
		default:
			break;
		}
	}
	/**
	 * 点击之后上传图片
	 */
	private void UpLoadImag(){
		lockScreen("正在上传图片...");
		String Token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		boolean isOverdue = hasTokenOverdue(1005);
		// Uploads only when the token is not overdue and a stored access token exists, i.e. it
		// differs from the default "-1". The reply comes back to apiOnSuccess under 1005.
		if (!isOverdue && !Token.equals("-1")) {
			uploadImagesRequest.UpLoadImg(1005, Token, file, false);
		}
	}

	/**
	 * 上传图片的提示框
	 */

	public void showUploadPicRem() {
		// The top button takes a photo and the bottom one opens the gallery. Each closes the
		// dialog first and then starts its screen, whose result returns to onActivityResult.
		final CommonRemDialog dialog = new CommonRemDialog(CreatGroupActivity.this);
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
						final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						// Asks for any image type from external media. The picked Uri comes back
						// under 4001 in the result data.
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, AVATAR_PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(CreatGroupActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
					}
				}
			});
			if (!(dialog == null || dialog.isShowing())) {
				dialog.show();
			}
		}
	}

	/**
	 * 通过拍照获取图片
	 */
	private void doPickPhotoAction() {
		// The camera path needs mounted external storage, because doTakePhoto writes the shot to
		// group_head.jpg at the storage root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				// PHOTO_DIR is static, so it is set once and shared by every instance of this
				// class.
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(CreatGroupActivity.this);
			}
			doTakePhoto(); // 拍照后裁剪
		} else {
			Toast.makeText(CreatGroupActivity.this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to this fixed file instead of returning it, so
			// onActivityResult rebuilds the same path to find it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "group_head.jpg")));
			startActivityForResult(intent, AVATAR_CAMERA_WITH_DATA);
		} catch (final Exception e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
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
		// Cancelled or failed results are dropped, so earlier picks stay as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case AVATAR_CAMERA_WITH_DATA:
			final File pickedFile = new File(Environment.getExternalStorageDirectory() + "/group_head.jpg");
			// file points at the raw shot until the crop result replaces it with the scaled copy.
			file = new File(Environment.getExternalStorageDirectory() + "/group_head.jpg");
			startPhotoZoom(Uri.fromFile(pickedFile));
			break;

		case AVATAR_PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				// A gallery pick goes straight to cropping with the picked Uri. A null result is
				// ignored.
				startPhotoZoom(data.getData());
			}
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		// CATEID becomes tag_id for the request, and CATENAME is shown in the category row.
		case KEY_FOR_CATEGORY:
			//获取选中的分类ID
			tag_id= data.getExtras().getString("CATEID");
			String tagName = data.getExtras().getString("CATENAME");
			category.setText(tagName);
			Log.e("group", "tag_id="+tag_id);
			break;
			
		// NID replaces the id read from settings in init, and NNAME replaces the name shown.
		case KEY_FOR_NID:
        	//小区的ID保持
        	
        	nid = data.getExtras().getString("NID");
        	//小区的名称显示
        	String name = data.getExtras().getString("NNAME");
        	Log.e("tag_two", data.getExtras().getString("NNAME"));
        	mtv_commName.setText(name);
			break;
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序对图片进行裁剪
	 * 
	 * @param
	 */
	private void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a square 1:1 crop scaled to 150 by 150 pixels. The result comes
		// back under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 下面这个crop = true是设置在开启的Intent中设置显示的view可以剪裁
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

		// Puts the cropped image in the result extras, which setPicToView needs to be non-null
		// before it uploads.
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
			// ImageUtil turns the crop result into a path, then builds the upload file with sizes
			// 160 and 160. The upload starts at once, so each accepted crop triggers one upload.
			photos=ImageUtil.getPhotoPath(this, picdata);//获取路径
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
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }
	@Override
	public void onClick(View v) {
		Intent in;
		// Confirm validates and creates, cancel closes, the head image opens the photo dialog, and
		// the two rows open the category and neighbourhood pickers.
		switch (v.getId()) {
		case R.id.right_btn:
			redayToCreat();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.flag:
			showUploadPicRem();
			break;
		case R.id.category_layout:
			in = new Intent(this,CategoryActivity.class);
			startActivityForResult(in, KEY_FOR_CATEGORY);
			break;
		case R.id.nid:
			in=new Intent(CreatGroupActivity.this,CityList.class);
			// CityList receives flag 22, and its choice returns under KEY_FOR_NID.
			in.putExtra("flag", 22);
		startActivityForResult(in, KEY_FOR_NID);
				break;
			
		default:
			break;
		}
	}

}
