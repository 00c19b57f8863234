/*
 * Shows one vote: it loads the vote whose id came in the intent, fills the title, description,
 * deadline, initiator, photo strip and option list, and lets the user vote, open the edit screen
 * for their own vote, or share it to Sina Weibo or WeChat. Network replies come back through
 * apiOnSuccess, keyed by request code: 1202 carries the vote details, and 1206 is the vote reply,
 * which starts a reload on success. onCreate must bind the views before getData runs, because the
 * reply handler writes into those views and into the shared model field. Results from the edit
 * screen, camera and gallery return through onActivityResult, where picked images are shrunk into
 * file and uploaded.
 */
package com.fennenor.vote;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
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
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fennenor.community.DisplayImgAty;
import com.fennenor.homepage.EventsDetailsImageAdapter;
import com.fennenor.model.VoteDatailModel;
import com.fennenor.model.VoteDatailModel3;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.network.UploadImagesRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.VoteDatailParsing;
import com.fennenor.util.ImageUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.util.WXUtil;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.HorizontalListView;
import com.fennenor.view.SclListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;

/**
 * Handles its own view clicks and also receives WeChat callbacks passed on through handleIntent.
 */
@SuppressLint("ShowToast")
public class Vote_detailAty extends BaseActivity implements OnClickListener, IWXAPIEventHandler {

	private ImageButton left_btn,right_btn, vote_edi;
	private TextView center_title;

	private String nickname;
	private TextView mtv_tetle, mtv_describe, mtv_deadline, mtv_initiator;
	private Button mbtn_vote;
	/**
	 * Starts empty and is replaced on every 1202 reply; the edit screen, the vote request and both
	 * share texts read whatever it holds at that moment.
	 */
	private VoteDatailModel model = new VoteDatailModel();
	private ScrollView scrollview;
	/**
	 * The first list handed to the option adapter; later replies give the adapter the parsed
	 * results instead.
	 */
	private ArrayList<VoteDatailModel3> list = new ArrayList<VoteDatailModel3>();
	private Vote_derailAdp votedetailsadapter;
	private EventsDetailsImageAdapter imageadapter;
	/**
	 * Replaced by the parsed photos on each 1202 reply; the photo click listener reads the field
	 * at click time, so it always passes the newest list.
	 */
	private List<String> photoslist = new ArrayList<String>();
	private String vote_Value; // 项值
	/**
	 * Used for loading details; voting builds its own NetWorkRequest instead.
	 */
	private NetWorkRequest request = new NetWorkRequest(this);
	private SclListView vote_listview;
	private HorizontalListView mListView_phots;
	private String id;
	private String token;
	// 分享
	private IWXAPI api;// 微信分享

	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;

	/**
	 * Request code for the edit screen, checked in onActivityResult against RESULT_OK and the edit
	 * screen's close code.
	 */
	public static final int GETDATAMESSAGE = 9;

	private static final int UPDATA_SHUJU = 12345;

	private String uid;

	// 从系统相册
	public UploadImagesRequest imagesRequest = new UploadImagesRequest(this);

	/**
	 * Holds the latest shrunk image, set in onActivityResult and read by UpLoadImag.
	 */
	public File file;

	/**
	 * Static, so once set it is shared by every instance of this screen.
	 */
	public static File PHOTO_DIR = null;
	private final static int AVATAR_PHOTO_PICKED_WITH_DATA = 4001; // 相册
	private final static int AVATAR_CAMERA_WITH_DATA = 4002; // 相机

	/**
	 * Photo value returned by the edit screen; nothing else in this class reads it.
	 */
	private String photeURL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_details);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// Passes the launching intent to the WeChat API, so a WeChat reply that arrives in it
		// reaches onResp.
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WX_APP_ID");
		// 新浪分享
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.neighbors.example", "");

		mAccessToken = SettingUtils.readAccessToken(this);

		// The order matters: views and listeners must exist before getData, since its reply fills
		// them. mbtn_vote_ediClick must also run after InItTop, so that it replaces the edit
		// button's listener.
		InItTop();
		initView();
		mbtn_vote_ediClick();
		getData();
		scrollview.smoothScrollTo(0, 20);
		// Stops the nested option list from taking focus inside the scroll view.
		vote_listview.setFocusable(false);

	}

	private void InItTop() {
		ViewGroup topview = (ViewGroup) findViewById(R.id.vote_details_top_layout);
		left_btn = (ImageButton) topview.findViewById(R.id.left_btn);
		center_title = (TextView) topview.findViewById(R.id.center_title);
		vote_edi = (ImageButton) topview.findViewById(R.id.edit_btn);
		right_btn = (ImageButton) topview.findViewById(R.id.right_btn);
		left_btn.setOnClickListener(this);
		vote_edi.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		center_title.setText("投票详情");
		right_btn.setVisibility(View.VISIBLE);

	}

	private void initView() {

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mListView_phots = (HorizontalListView) findViewById(R.id.vote_ptos);
		mListView_phots.setVisibility(View.GONE);
		vote_listview = (SclListView) findViewById(R.id.vote_listview1);
		mbtn_vote = (Button) findViewById(R.id.vote_voting_delete);
		mtv_tetle = (TextView) findViewById(R.id.vote_details_tetle);
		mtv_describe = (TextView) findViewById(R.id.vote_details_describe);
		mtv_deadline = (TextView) findViewById(R.id.vote_details_deadline);
		mtv_initiator = (TextView) findViewById(R.id.vote_details_initiator);
		// getExtras() must not be null, so the launching intent has to carry extras, at least the
		// "id" string.
		id = this.getIntent().getExtras().getString("id");
		nickname = this.getIntent().getStringExtra("nickname");
		uid = SettingUtils.getInstance(this).getValue("user_id", null);
		mtv_initiator.setText(nickname);
		mbtn_vote.setOnClickListener(this);
		votedetailsadapter = new Vote_derailAdp(list, this);
		votedetailsadapter.setOnselectChangeListener(new Vote_derailAdp.OnselectChangeListener() {

			@Override
			public void onchange(int pos, String key) {
				vote_Value = key;
				// Picking the option the user already voted for turns the button into a disabled
				// "voted" state. Picking any other option enables voting again. For example,
				// own_result "2" and key "2" disable it.
				if (model.getResult().getOwn_result().endsWith(vote_Value)) {
					mbtn_vote.setEnabled(false);
					mbtn_vote.setBackgroundResource(R.drawable.btn_1_none);
					mbtn_vote.setText("已投票");
				} else {
					mbtn_vote.setEnabled(true);
					mbtn_vote.setBackgroundResource(R.drawable.btn_1);
				}

			}
		});
		vote_listview.setAdapter(votedetailsadapter);
		Utils.setListViewHeightBasedOnChildren(vote_listview);

		imageadapter = new EventsDetailsImageAdapter(this, photoslist);
		mListView_phots.setAdapter(imageadapter);
		mListView_phots.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
				Intent intent = new Intent(Vote_detailAty.this, DisplayImgAty.class);
				// The cast works when the list came from Gson, which builds List fields as
				// ArrayList.
				intent.putStringArrayListExtra("list", (ArrayList<String>) photoslist);
				startActivity(intent);

			}
		});

	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		showShortToast("网络连接失败");
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson = new Gson();
		Log.i("vote_detail", "投票详情JSON:" + strMsg);
		switch (key) {
		// Any NullPointerException or JSON error below is logged, and the steps after the failing
		// line are skipped, so the screen keeps its old values.
		case 1202:
			try {
				// Releases the lock that getData set before the request.
				releaseScreen();
				VoteDatailParsing parsing = gson.fromJson(strMsg, VoteDatailParsing.class);
				model = parsing.getData();
				mtv_describe.setText(model.getDescription());
				mtv_tetle.setText(model.getHeader());
				photoslist = model.getPhotos();
				try {
					// A deadline that is not an integer leaves the field unchanged, and the rest
					// of the reply is still applied.
					mtv_deadline.setText(Utils.paserTime(Integer.parseInt(model.getEnd_time())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The edit button is only made visible for the creator. It is never hidden again
				// here.
				if(uid.equals(model.getCreate_user_id())){
					vote_edi.setVisibility(View.VISIBLE);
				}
				if (photoslist != null && photoslist.size() > 0) {
					mListView_phots.setVisibility(View.VISIBLE);
					imageadapter.setList(photoslist);
					imageadapter.notifyDataSetChanged();
				}
				if (photoslist != null && photoslist.size() == 0) {
					mListView_phots.setVisibility(View.GONE);
				}

				// Adds up the vote counts while marking the user's own option as selected. For
				// example, counts "3" and "5" give num 8, which the adapter receives as the total.
				int num = 0;
				for (int i = 0; i < model.getResult().getResults().size(); i++) {
					int mynum = Integer.parseInt(model.getResult().getResults().get(i).getCount());
					model.getResult().getResults().get(i).setSelect(false);
					if(model.getResult().getOwn_result().endsWith(model.getResult().getResults().get(i).getKey())){
						model.getResult().getResults().get(i).setSelect(true);
						mbtn_vote.setEnabled(false);
						mbtn_vote.setBackgroundResource(R.drawable.btn_1_none);
						mbtn_vote.setText("已投票");
					}
					num += mynum;
				}
				votedetailsadapter.setNum(num);
				votedetailsadapter.setList(model.getResult().getResults());
				votedetailsadapter.notifyDataSetChanged();

			} catch (NullPointerException e) {
				Log.i("vote_detail", e.toString());
			} catch (JsonParseException e) {
				Log.i("vote_detail", e.toString());
			}
			break;
		case 1206:

			releaseScreen();
			// Any reply code other than 0 leaves the screen as it is.
			BaseParsing pars = gson.fromJson(strMsg, BaseParsing.class);
			if (pars.getCode() == 0) {
				getData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg, int request) {

	}

	private void getData() {
		// When hasTokenOverdue returns true, no request is sent from here.
		boolean iso = hasTokenOverdue(1202);
		if (iso) {
		} else {
			// Saves the token in the field so that onResume can send the same request again.
			token = SettingUtils.getInstance(this).getValue("access_token", "-1");
			lockScreen("");
			request.obtainVoteDetails(1202, token, id + "");

		}
	}

	private void mbtn_vote_ediClick() {
		// Replaces the listener InItTop set, so edit clicks open the edit screen instead of going
		// through onClick. The current model is passed along, and the result comes back under
		// GETDATAMESSAGE.
		vote_edi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Vote_detailAty.this, Vote_edtAty.class);
				intent.putExtra("data", model);
				startActivityForResult(intent, GETDATAMESSAGE);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			showSelectShareDialog();
			break;
		case R.id.vote_voting_delete:
			// A vote needs an option chosen first; vote_Value is set only by the adapter's change
			// callback.
			if (Utils.IsNull(vote_Value)) {
				showShortToast("请选择选项");
			} else {
				boolean iso = hasTokenOverdue(1206);
				if (iso) {

				} else {
					lockScreen("正在投票");
					NetWorkRequest request = new NetWorkRequest(this);
					String token = SettingUtils.getInstance(this).getValue("access_token", "-1");
					// Sent under key 1206; on success apiOnSuccess reloads the details, which
					// shows the new counts and the voted state.
					request.Vote(1206, token, model.getId(), vote_Value);

				}
			}
			break;

		default:
			break;
		}

	}
	private void UpLoadImag() {
		// The screen is locked before the token check. Replies under key 1005 fall to the default
		// branch of apiOnSuccess.
		lockScreen("正在上传图片请稍后");
		String Token = SettingUtils.getInstance(this).getValue("access_token", "-1");
		boolean isOverdue = hasTokenOverdue(1005);

		if (!isOverdue) {
			imagesRequest.UpLoadImg(1005, Token, file, false);
		}

	}
	

	public void showUploadPicRem() {

		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("拍照");
		dialog.setDownBtnText("选择图片");
		dialog.setCancelBtnText("取消");

		dialog.setOnButtonTopClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The top button takes a photo; the bottom one picks an existing image from the
				// gallery.
				Vote_detailAty.this.doPickPhotoAction();

			}
		});
		dialog.setOnButtonDownClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, AVATAR_PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(Vote_detailAty.this, "没有找到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	private void doPickPhotoAction() {
		// The camera is opened only when external storage is mounted, and PHOTO_DIR is filled at
		// most once.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (PHOTO_DIR == null) {
				PHOTO_DIR = BitmapCommonUtils.getExternalCacheDir(this);
			}
			doTakePhoto();

		} else {
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_LONG).show();
		}
	}

	protected void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, AVATAR_CAMERA_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The edit screen returns the new title and description, which are shown without a reload.
		if (requestCode == GETDATAMESSAGE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Log.i("vote_detail", "ininininget in");
				String title = data.getStringExtra("tetle");
				String describe = data.getStringExtra("describe");
				photeURL = data.getStringExtra("photos");
				
				mtv_tetle.setText(title);
				mtv_describe.setText(describe);
			}
		}
		// When the edit screen closes with its close code, this screen closes too.
		if(requestCode == GETDATAMESSAGE && resultCode==Vote_edtAty.RESULTCode_CLOSE){
			finish();
		}
		// GETDATAMESSAGE matches none of these cases, so edit results go only through the checks
		// above.
		switch (requestCode) {

		case AVATAR_PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
			// A cancelled gallery pick has no data and is ignored.
			if (data == null) {
				break;
			}
			Uri avatarUri = data.getData();
			String urlpath = null;
			urlpath = this.getPath(avatarUri);
			// The chosen image is shrunk, with 480 and 480 as size arguments, before it is
			// uploaded.
			file = ImageUtil.getimage(urlpath, 480, 480);
			UpLoadImag();
			break;
		case AVATAR_CAMERA_WITH_DATA:

			// Unlike the gallery case, data is passed on without a null check.
			String path = ImageUtil.getPhotoPath(this, data);
			file = ImageUtil.getimage(path, 480, 480);
			UpLoadImag();
			break;
		case UPDATA_SHUJU:
			if (data != null) {
				Log.i("vote_detail", "inininini里吗？");
				String title = data.getStringExtra("tetle");
				String describe = data.getStringExtra("describe");
				mtv_tetle.setText(title);
				mtv_describe.setText(describe);
			}
			break;

		}

	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Returns null for a null uri or an empty authority. Otherwise it reads the file path from
		// the first row of the media store query.
		if (uri != null && !uri.getAuthority().equals("")) {
			// managedQuery ties the cursor to this activity's lifecycle.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}
	/**
	 * 
	 * 选择分享到微信或者新浪微博
	 */
	private void showSelectShareDialog() {
		final CommonRemDialog dialog = new CommonRemDialog(this);
		dialog.setTopBtnText("分享到新浪微博");
		dialog.setDownBtnText("分享到微信");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				/* 新浪分享 */
				if (mAccessToken.getToken().equals("")) {
					mWeiboAuth.anthorize(new AuthListener() {
						@Override
						public void onComplete(Bundle values) {
							super.onComplete(values);
							if (mAccessToken.isSessionValid()) {
								onClick(v);// 授权后再点一次: 以新令牌发出
							}
						}
					});
				} else {
					Drawable draw = getResources().getDrawable(R.drawable.share_sina_icon);
					Bitmap bmp = ((BitmapDrawable) draw).getBitmap();
					WeiboParameters wbparams = new WeiboParameters();
					wbparams.put("access_token", mAccessToken.getToken());
					wbparams.put("pic", bmp);
					wbparams.put("status", "我在 @街坊汇  中发起了\"" + model.getHeader() + "\"的投票，快加入街坊汇看看吧！下载地址:http://www.neighbors.example");
					wbparams.put("visible", 0);
					// The reply is handled by mListener, which shows success or the raw response.
					AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", wbparams, "POST", mListener);
				}
			}
		});
		dialog.setOnButtonDownClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				/* 微信分享 */
				new WXUtil(Vote_detailAty.this, api).ShareWX("http://www.neighbors.example", "我在街坊汇中发起了\"" + model.getHeader() + "\"的投票，快加入街坊汇看看吧");
				// This screen closes right after the WeChat share is sent.
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialog.cancel();

			}
		});
		dialog.show();
	}

	/**
	 * Sorts Weibo replies by their opening field: a status list counts as success only when its
	 * total is above zero, a single created status always counts as success, and any other text is
	 * shown as it is. Empty replies are ignored.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {

			if (!TextUtils.isEmpty(response)) {
				Log.e("weibo_share", response);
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
			Log.e("weibo_share", ErrorInfo.parse(e.getMessage()).toString());

		}
	};

	/**
	 * 微博认证授权回调类。
	 */

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {

			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				SettingUtils.writeAccessToken(Vote_detailAty.this, mAccessToken);
				showShortToast("授权成功");

			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {

				}
				Toast.makeText(Vote_detailAty.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			showShortToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast("请绑定新浪微博帐号");
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Turns the WeChat error code into a toast: success, cancel, denied, or a general error
		// for any other code.
		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			break;
		default:
			result = "出现异常";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onResume() {
		// Asks for the details again on every resume, using the token field set in getData. Unlike
		// getData, it neither checks hasTokenOverdue nor locks the screen.
		request.obtainVoteDetails(1202, token, id + "");

		super.onResume();
	}
}
