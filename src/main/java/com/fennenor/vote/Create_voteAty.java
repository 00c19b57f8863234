/*
 * Runs the screen for creating a vote: the user enters a title, a description and 2 to 10 options,
 * picks the audience range and a deadline, attaches up to four uploaded pictures, and can also
 * share the vote to Sina Weibo. Tapping an empty picture slot opens a camera-or-gallery chooser.
 * onActivityResult compresses the picked image into file, and UpLoadImag sends it under key 1005.
 * apiOnSuccess then stores the returned URL in photos, photoList and the picture slots. The
 * confirm button checks the input and sends createVote under key 1201, and a result code of 0
 * closes the screen.
 */
package com.fennenor.vote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;
import com.fennenor.community.DisplayImgAty;
import com.fennenor.model.ImageModel;
import com.fennenor.model.VoteDatailModel4;
import com.fennenor.model.VoteOptionsModel;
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

public class Create_voteAty extends BaseActivity implements OnClickListener {
	
	
	/**
	 * Set by createImageFile before the camera starts and read back when the camera result
	 * arrives, because the capture intent writes to this path instead of returning data.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: 4001 for a gallery
	 * pick, 4002 for a camera capture.
	 */
	private static final int AVATAR_PHOTO_PICKED_WITH_DATA = 4001;
	private static final int AVATAR_CAMERA_WITH_DATA = 4002;
	/**
	 * Static, so it is shared by every instance and filled lazily on the first camera attempt with
	 * mounted storage.
	 */
	public static File PHOTO_DIR=null;
	
	private Create_voteAdp adapter;
	private ImageButton left_btn, right_btn;
	private TextView center_title;
	private Button vote_delete;
	private EditText medt_title,medt_description;
	private TextView mtvaddChioce,mtv_voterange,mtv_voteTime;
	private CheckBox vote_share_check;
	private ListView mlv;
	private RelativeLayout mLayout_getrange,mLayout_getDate;
	/**
	 * The editable options shown in mlv; it starts with two entries, and the add button lets it
	 * grow to ten.
	 */
	private ArrayList<VoteOptionsModel> list=new ArrayList<VoteOptionsModel>();
	/**
	 * Picture slots for the horizontal list; the last entry is an empty placeholder until four
	 * pictures have been uploaded.
	 */
	private List<ImageModel> imags = new ArrayList<ImageModel>();
	private HorizontalListView imageList;
	private ImageAdapter adapters;
	/**
	 * Audience range sent with the vote: "1" for the user's own community (the default), "0" for
	 * no limit, set from showRangeDialog.
	 */
	private String range="1";
	private String neighbor_id=SettingUtils.getInstance(this).getValue("neighbor_id", "-1");
	/**
	 * URLs of the uploaded pictures, in upload order, handed to DisplayImgAty when a filled slot
	 * is tapped.
	 */
	private ArrayList<String> photoList=new ArrayList<String>();
	/**
	 * Option keys by list position; ten letters cover the ten-option cap enforced in
	 * mtvaddChioceClick.
	 */
	private String [] key={"A","B","C","D","E","F","G","H","I","J"};
	private List<VoteDatailModel4> sendList=new ArrayList<VoteDatailModel4>();
	/**
	 * Comma-joined URLs of all uploaded pictures; it stays null until the first upload succeeds,
	 * and the submit check requires it to be non-empty.
	 */
	private String photos;
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
	private boolean hasTime = true;
	/**
	 * Vote deadline in epoch milliseconds, defaulting to now plus seven days (7*24*3600*1000 =
	 * 604,800,000 ms); the time dialog changes it.
	 */
	private long selectTime = new Date().getTime()+7*24*3600*1000;
	// 图片上传类
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);
	/**
	 * Compressed image produced in onActivityResult and consumed by UpLoadImag.
	 */
	public File file;
	/*******************************新浪分享***************************************/
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private StatusesAPI mStatusesAPI;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_vote);
		InItTop();
		initView();
		mtvaddChioceClick();
		//图集点击事件
		imageList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(imags.get(arg2).isHasValue()){
					Intent intent= new Intent(Create_voteAty.this, DisplayImgAty.class);
					intent.putStringArrayListExtra("list", photoList);
					startActivity(intent);
				}else{
					showUploadPicRem();
				}
		
			}
		});
		 // 快速授权
         mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sample-app.example", "");
         
         // 获取Token信息
         mAccessToken = SettingUtils.readAccessToken(this);
         // Built from the stored token; the share in onClick reads mAccessToken directly rather
         // than using this API object.
         mStatusesAPI = new StatusesAPI(mAccessToken);  
         
         // Authorization starts only when the box becomes checked and no token is stored; a
         // successful AuthListener result re-checks the box and a cancel unchecks it.
         vote_share_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
               // 快速授权
                if (vote_share_check.isChecked()&&mAccessToken.getToken().equals(""))
                {
                    mWeiboAuth.anthorize(new AuthListener());
                }
    
              
            }
        });
	}

	private void initView() {
		vote_delete = (Button)findViewById(R.id.vote_delete);
		vote_delete.setVisibility(View.GONE);
		imageList = (HorizontalListView) findViewById(R.id.imageList01);
		ImageModel im= new ImageModel();
		im.setHasValue(false);
		imags.add(im);
		adapters = new ImageAdapter(this, imags);
		imageList.setAdapter(adapters);
		medt_title = (EditText)findViewById(R.id.vote_title);
		
		medt_description = (EditText)findViewById(R.id.vote_notice_describe);
		mtvaddChioce = (TextView)findViewById(R.id.vote_create_addchioce);
		mtv_voterange=(TextView)findViewById(R.id.vote_shuru_ruegoday);
		mtvaddChioce=(TextView)findViewById(R.id.vote_create_addchioce);
		mtv_voteTime=(TextView)findViewById(R.id.vote_shuru_cutoffday);
		mlv=(ListView)findViewById(R.id.vote_listview);
		mLayout_getrange=(RelativeLayout)findViewById(R.id.vote_chioce_range);
		mLayout_getDate=(RelativeLayout)findViewById(R.id.vote_chioce_date);
		vote_share_check=(CheckBox)findViewById(R.id.vote_share_check);
		getRangeLayoutClick();
		getDateLayoutClick();
		
		// The first ten digits of a 13-digit millisecond value are the whole seconds, e.g.
		// 1700000000123 gives "1700000000", which is then passed to Utils.paserTime for display.
		mtv_voteTime.setText(Utils.paserTime(Integer.parseInt(String.valueOf(selectTime).substring(0, 10))));
		
		// Seeds the two options a vote needs at minimum, labelled "选项1" and "选项2".
		VoteOptionsModel model=new VoteOptionsModel();
		VoteOptionsModel model2=new VoteOptionsModel();
		model.setOps("选项1");
		model2.setOps("选项2");
		list.add(model);
		list.add(model2);
		// list is created at field initialisation, so this branch always runs;
		// setListViewHeightBasedOnChildren sizes the ListView to all of its rows.
		if(list!=null){
			adapter = new Create_voteAdp(list,this);
			mlv.setAdapter(adapter);
			Utils.setListViewHeightBasedOnChildren(mlv);
		}
		
	}

	private void InItTop() {
		ViewGroup top = (ViewGroup) findViewById(R.id.vote_top_layout);
		left_btn=(ImageButton) top.findViewById(R.id.left_btn);
		center_title=(TextView)top.findViewById(R.id.center_title);
		right_btn=(ImageButton)top.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		center_title.setText("发起投票");
		left_btn.setImageResource(R.drawable.no_icon);
		right_btn.setImageResource(R.drawable.yes_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		switch (key) {
		// Picture upload reply: the URL is appended to photos and photoList, the last (empty) slot
		// is filled, and a new placeholder is added only while fewer than four slots exist. For
		// example, the slots go 1→2→3→4 over three uploads, and the fourth upload fills slot four
		// without adding a new one.
		case 1005:
			Log.e("devB", "图片的strMsg" + strMsg);
			try {
				// Releases the lock taken in UpLoadImag before parsing, so a malformed reply
				// caught below does not leave the screen locked.
				releaseScreen();
				UplodeImageParsing parsing = gson.fromJson(strMsg, UplodeImageParsing.class);
				if (photos == null) {
					photos = parsing.getData().getUrl();
				}
				else {
					photos = photos + ',' + parsing.getData().getUrl();
				}
				photoList.add(parsing.getData().getUrl());
				//获取图片的地址
				ImageModel im= new ImageModel();
				im.setHasValue(false);
				
				
				imags.get(imags.size()-1).setHasValue(true);//修改最后一个model
				imags.get(imags.size()-1).setUrl(parsing.getData().getUrl());
				if(imags.size()<4){
					imags.add(im);
				}	
				adapters.setList(imags);
				adapters.notifyDataSetChanged();
			} catch (NullPointerException e) {
				Log.e("devB", e.toString());
			} catch (JsonParseException e) {
				Log.e("devB", e.toString());
			}
			break;

		// Vote creation reply: only code 0 shows success and closes the screen; any other code
		// leaves the form open without a message here.
		case 1201:
			
			BaseParsing baseParsing=gson.fromJson(strMsg, BaseParsing.class);
			Log.i("devC", "创建投票strMsg="+strMsg);
			if (baseParsing.getCode()==0) {
				showShortToast("创建成功");
				finish();
			}
			
		}
	}
	
	private void mtvaddChioceClick() {
		mtvaddChioce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// Adds a row while there are at most nine, so the list tops out at ten,
					// matching the ten letters in key; the new label uses the next number, e.g.
					// size 3 gives "选项4".
					if(list.size()<=9){
						VoteOptionsModel model3=new VoteOptionsModel();
						model3.setOps("选项"+(list.size()+1));
						list.add(model3);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(mlv);
					}
					else {
						showShortToast("添加的选项已达上限");
					}
	
			}
		});
		
	}
	/**
	 * Returns null after showing a toast when the title is empty; onClick relies on the null to
	 * stop the submission.
	 */
	private String getmedt_Title(){
		String title = medt_title.getText().toString();
		if(Utils.IsNull(title)){
			showShortToast("请输入标题");
			title = null;
		}
		return title;
		
	}
	private String getmedt_Description(){
		if(!Utils.IsNull(medt_description.getText().toString())){
			return medt_description.getText().toString();
		}else{
			showShortToast("请输入描述内容");
			return null;
		}
	}
	/**
	 * Start time is always the current moment in whole seconds, so the IsNull branch is not
	 * reached.
	 */
	private String getstartTime(){
		String  startTime = new StringBuilder().append(new Date().getTime()/1000).toString();
		Log.e("devA",startTime+"开始时间");
		if(Utils.IsNull(startTime)){
			showShortToast("请选择开始时间");
			startTime = null;
		}
		return startTime;
	}
	/**
	 * Converts the chosen deadline from milliseconds to seconds, e.g. 1700000000123 becomes
	 * "1700000000".
	 */
	private String getendTime(){
		Long endTime = selectTime/1000;// 所选的是截止时间
		String time = Long.toString(endTime);
		Log.e("devA",endTime+"结束时间");
		if(Utils.IsNull(time)){
			time = null;
		}
		return time;
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.right_btn:
			
			
			// The request goes out only when hasTokenOverdue reports false for this request key.
			boolean isover = hasTokenOverdue(1201); // 判断token过期
			if(isover==false){
				NetWorkRequest request=new NetWorkRequest(this);
				String token=SettingUtils.getInstance(this).
						getValue("access_token", "-1");
				// Rebuilds sendList on every press; blank options are skipped, but keys still
				// follow list position, so options "", "x", "y" are sent as B and C.
				sendList.clear();
				for (int i = 0; i < list.size(); i++) {
					if (!Utils.IsNull(list.get(i).getValue())) {
						VoteDatailModel4 model = new VoteDatailModel4();
						model.setKey(key[i]);
						model.setCount("0");
						model.setValue(list.get(i).getValue());
						sendList.add(model);
				}
				}
				// Checks run in this order, each stopping with a toast: at least two filled
				// options, at least one uploaded picture, then title and description.
				if(sendList.size()<2){
					showShortToast("投票至少需要两个选项哦");
				}else{
					if (Utils.IsNull(photos)) {
						showShortToast("请上传图片");
						return;
					}
					if (getmedt_Title() == null || getmedt_Description() == null) {
						return;
					}
				String datail=getJson(sendList);
				// getmedt_Title and getmedt_Description are read again here; they already passed
				// the null check just above.
				request.createVote(1201, token,
						getmedt_Title(), getmedt_Description(),
						getstartTime(), getendTime(), datail,range,neighbor_id,photos);
				// The Weibo share is sent right after createVote is issued and does not wait for
				// its reply; it posts a fixed status with the bundled share_sina_icon image, not
				// the vote's own pictures.
				if(vote_share_check.isChecked()){
		            //分享
		               String share_content = "我在 @示例应用  中发起了\""+getmedt_Title()+"\"的投票，快加入示例应用看看吧！下载地址:http://www.sample-app.example";
		              Drawable drawable = getResources().getDrawable(R.drawable.share_sina_icon);
		              
		                 // 分享
		               Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
		               WeiboParameters wbparams = new WeiboParameters();
		               wbparams.put("access_token", mAccessToken.getToken());
		               wbparams.put("pic", bm);
		               wbparams.put("status", share_content);
		               wbparams.put("visible", 0);//1为只分享自己可见
		               AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", wbparams, "POST",
		                               mListener);
				}
			
		}
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
		
	}
	/**
	 * Builds the options object by string concatenation, e.g. keys A and B with values "Yes" and
	 * "No" give {"A":"Yes","B":"No"}; an empty list gives {}.
	 */
	public String getJson(List<VoteDatailModel4> sendList) {
		String json = "";
		for (int i = 0; i < sendList.size(); i++) {
			if (i == 0) {
				json = "\""+sendList.get(i).getKey() + "\":" + "\""
						+ sendList.get(i).getValue() + "\"";
			} else {
				json = json +",\""+ sendList.get(i).getKey() + "\":"
						+ "\"" + sendList.get(i).getValue()+"\"";
				Log.e("devB", "sendList.get(i).getKey()"+sendList.get(i).getKey());
				Log.e("devB", "sendList.get(i).getValue()"+sendList.get(i).getValue());
			}
		}
		json = "{" + json + "}";
		Log.e("devB", "json是啥" + json);
		return json;
	}
	
	private void  getDateLayoutClick(){
		mLayout_getDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMyTimeDialog();
			}
		});
	}
	
	/**
	 * Presets the wheels from the current selectTime, so reopening the dialog shows the last
	 * confirmed deadline rather than the present time.
	 */
	private void showMyTimeDialog(){
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(Create_voteAty.this);
		wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar =  Calendar.getInstance();
		calendar.setTime(new Date(selectTime));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if(hasTime){
			wheelMain.initDateTimePicker(year,month,day,hour,min);
		}else{
			wheelMain.initDateTimePicker(year,month,day);
		}
		new AlertDialog.Builder(this)
		.setTitle("选择时间")
		.setView(timepickerview)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Parses the wheel text with the "yyyy-MM-dd HH:mm" format; if parsing fails,
					// selectTime keeps its previous value even though the label below is still
					// updated.
					selectTime = dateFormat.parse(wheelMain.getTime()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mtv_voteTime.setText(wheelMain.getTime());
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		})
		.show();
	}
	
	private void  getRangeLayoutClick(){
		mLayout_getrange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRangeDialog();

			}
		});
	}

	/**
	 * The top button sets range "1" for the user's own community, the bottom sets range "0" for no
	 * limit; cancelling leaves range and its label unchanged.
	 */
	private void showRangeDialog(){
			
		final CommonRemDialog  dialog = new CommonRemDialog(Create_voteAty.this);
			
			
			dialog.setTopBtnText("所在小区");
			dialog.setDownBtnText("不限");
			dialog.setCancelBtnText("取消");
				
			dialog.setOnButtonTopClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
						dialog.cancel();
						range = "1";
						mtv_voterange.setText("所在小区");
						
				}
			});
				
			dialog.setOnButtonDownClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
						dialog.cancel();
						range = "0";
						mtv_voterange.setText("不限");

					
				}
			});
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
						dialog.cancel();
				}
			});
			
			dialog.show();
			
		}
	
	
	/**
	 * Locks the screen first; the lock is released in apiOnSuccess when the reply for key 1005
	 * arrives.
	 */
	private void UpLoadImag(){
		lockScreen("正在上传图片请稍后");
		String Token = SettingUtils.getInstance(Create_voteAty.this).getValue("access_token", "-1");
		boolean  isOverdue = hasTokenOverdue(1005); // 判断token过期
		if(isOverdue==false){
			imagesRequest.UpLoadImg(1005, Token , file, false);
		}
	}
	
	public void showUploadPicRem(){
		final CommonRemDialog dialog= new CommonRemDialog(Create_voteAty.this);
		
		dialog.setTopBtnText("照相");
		dialog.setDownBtnText("图片库");
		dialog.setCancelBtnText("取消");
		
		dialog.setOnButtonTopClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				doPickPhotoAction();
			}
		});
		dialog.setOnButtonDownClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				 try {

			            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			            intent.setType("image/*");
			            startActivityForResult(intent, AVATAR_PHOTO_PICKED_WITH_DATA);
			        } catch (ActivityNotFoundException e) {
			            Toast.makeText(Create_voteAty.this, "没有找到照片", Toast.LENGTH_SHORT).show(); 
			        }
			}
		});
		
		if(dialog!=null && !dialog.isShowing()){
			dialog.show();
		}
	}
	//有存储卡时拍照
	private void doPickPhotoAction() {
		// The camera path needs mounted external storage; otherwise only a toast is shown and no
		// capture starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(Create_voteAty.this);
			}
			doTakePhoto();
		} else {
			Toast.makeText(Create_voteAty.this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
    }
	
	
	protected void doTakePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    try {
	        // EXTRA_OUTPUT makes the camera write the full image to the created file, whose path
	        // is kept in mCurrentPhotoPath; an IOException from creating the file shows the toast
	        // instead.
	        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(createImageFile()));
	        startActivityForResult(takePictureIntent, AVATAR_CAMERA_WITH_DATA);
	    } catch (IOException e) {
	        // Error occurred while creating the File
	    	Toast.makeText(Create_voteAty.this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
	    }
		
	}
	@SuppressLint("SimpleDateFormat") private File createImageFile() throws IOException {
	    // 创建图片文件名
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The timestamp to the second gives each capture its own name, e.g.
	    // Creat_vote_images20240101_120000.jpg; two captures within one second would get the same
	    // name.
	    String imageFileName = "Creat_vote_images" + timeStamp + ".jpg";
	    File image = new File(ImageUtil.getAlbumDir(), imageFileName);
	    // 保存拍照输出的文件路径
	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed pickers return here without touching file or starting an upload.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode)
		{
			case AVATAR_PHOTO_PICKED_WITH_DATA:
			{
				Uri avatarUri = data.getData();
				String path = getPath(avatarUri);
				
				// Resolves the gallery Uri to a file path, then asks ImageUtil.getimage for a copy
				// using the 800 and 480 limits before uploading.
				file  = ImageUtil.getimage(path, 800, 480);

				UpLoadImag();
				break;
			}
			case AVATAR_CAMERA_WITH_DATA:
			{
				 // Registers the captured photo with the media gallery, then compresses the image
				 // and uploads it the same way as a gallery pick.
				 ImageUtil.galleryAddPic(this, mCurrentPhotoPath);
				 //图片压缩
				 file = ImageUtil.getimage(mCurrentPhotoPath, 800, 480);
				 lockScreen("");
				 UpLoadImag();
				 
			}
		}
	}
	
	/**
	 * Returns null for a null Uri or an empty authority; otherwise it reads the MediaStore DATA
	 * column of the first row of the query result.
	 */
	public String getPath(Uri uri)
	{
		//判断非空
		if (uri == null || uri.getAuthority().equals(""))
		{
			return null;
		}
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener
    {
        @Override
        public void onComplete(Bundle values)
        {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session is saved and re-checks the share box; otherwise the returned
            // code, if present, is appended to the failure message.
            if (mAccessToken.isSessionValid())
            {
                // 保存 Token
                SettingUtils.writeAccessToken(Create_voteAty.this, mAccessToken);
                vote_share_check.setChecked(true);
                showShortToast("授权成功");
            }
            else
            {
            	String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(Create_voteAty.this, message, Toast.LENGTH_LONG).show();
                
            }
        }

        @Override
        public void onCancel()
        {
        	// Cancelling authorization unchecks the box, so a vote submitted afterwards is not
        	// shared.
        	vote_share_check.setChecked(false);
        	showShortToast("取消授权");
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            showShortToast("请绑定新浪微博帐号");
        }
    }
    

    private RequestListener mListener = new RequestListener()
    {
        @Override
        public void onComplete(String response)
        {
            if (!TextUtils.isEmpty(response))
            {
            	Log.e("devA",response);
                // The reply type is told apart by its leading JSON key: a status list counts as
                // success only when total_number is above zero, a single status always counts as
                // success, and any other body is shown to the user as is.
                if (response.startsWith("{\"statuses\""))
                {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null)
                    {
                        if(statuses.total_number>0){
                        showShortToast("分享成功");
                        }
                    }
                }
                else if (response.startsWith("{\"created_at\""))
                {
                    // 调用 Status#parse 解析字符串成微博对象
                    Status.parse(response);
                    showShortToast("分享成功");
                }
                else
                {
                	showShortToast(response);
                }
            }
            
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
        	Log.e("devA",e.getMessage());
            // Turns the error text into an ErrorInfo and shows its string form as a toast.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            showShortToast(info.toString());
        }
    };





}
