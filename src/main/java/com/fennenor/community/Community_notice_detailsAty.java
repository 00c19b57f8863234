/*
 * Shows one community notice, fetched by the id in the launching intent, and lets the user share
 * it to Sina Weibo or WeChat or, if they created it, open an editor. onCreate sets up the WeChat
 * and Weibo clients, binds views in initView (which also reads the id), then getData sends the
 * notice request; onResume sends it again. apiOnSuccess routes the reply by its request key, fills
 * the text views and photo strip, and shows the edit button only when the creator id matches the
 * stored user id. Share outcomes come back through mListener, AuthListener and onResp.
 */
package com.fennenor.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fennenor.homepage.EventsDetailsImageAdapter;
import com.fennenor.model.NoticeDetailsModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.CommunityNoticeDetailsParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.util.WXUtil;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.HorizontalListView;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 详细通告界面
 */
public class Community_notice_detailsAty extends BaseActivity implements
		View.OnClickListener, IWXAPIEventHandler {
	private SmartImageView ming_zoom;
	private ImageButton mingBtn_back, mingBtn_edit, mingBtn_share;
	private TextView mtv_title, mtv_detail, mtv_data, mtv_ren, mtv_datewithtime,
			mtv_phone, mtv_phonetv, mtv_promulgator;
	private Intent mIntent;
	/**
	 * Request code for the editor screen; onActivityResult only acts when it sees this code with
	 * one of the editor's result codes.
	 */
	public static final int REQUESTCode = 0;
	private NetWorkRequest request = new NetWorkRequest(this);
	private String token, photeURL, uid;
	/**
	 * Starts as an empty model and is replaced by the parsed reply; the edit, photo and share
	 * handlers all read it, so using them before a reply arrives sees the initial model.
	 */
	private NoticeDetailsModel model = new NoticeDetailsModel();
	/**
	 * Static, so one value is shared by every instance of this activity; each initView overwrites
	 * it with the id of the notice just opened.
	 */
	public static String id;
	private HorizontalListView mListview_potos;
	private List<String> photosList = new ArrayList<String>();
	private EventsDetailsImageAdapter imageadapter;

	/**
	 * These values are read once, when the activity object is constructed, so they hold that
	 * moment rather than the time of any later call; getMinute reads the same calendar.
	 */
	Calendar c = Calendar.getInstance();
	final int year = c.get(Calendar.YEAR);
	final int month = c.get(Calendar.MONTH);
	final int ri = c.get(Calendar.DAY_OF_MONTH);
	final int hour = c.get(Calendar.HOUR_OF_DAY);

	private IWXAPI api;// 微信api

	private Oauth2AccessToken mAccessToken;
	private StatusesAPI mStatusesAPI;

	private WeiboAuth mWeiboAuth;
	private RelativeLayout mlayout_comm_img;

	/**
	 * Must run after setContentView and before getData, since getData sends the id read here.
	 */
	private void initView() {
		mtv_data = (TextView) findViewById(R.id.comm_tv_datetv);
		mtv_ren = (TextView) findViewById(R.id.comm_tv_promulgatortv);
		mtv_phonetv = (TextView) findViewById(R.id.comm_tv_phonetv);
		mListview_potos = (HorizontalListView) findViewById(R.id.comm_pots);
		// The photo strip stays hidden and the edit button invisible until apiOnSuccess knows
		// whether there are photos and who created the notice.
		mListview_potos.setVisibility(View.GONE);
		mingBtn_back = (ImageButton) findViewById(R.id.comm_left_imgbtn);
		mingBtn_edit = (ImageButton) findViewById(R.id.comm_edi);
		mingBtn_edit.setVisibility(View.INVISIBLE);
		mingBtn_share = (ImageButton) findViewById(R.id.comm_right_imgbtn);
		mingBtn_share.setOnClickListener(this);
		mingBtn_edit.setOnClickListener(this);
		mingBtn_back.setOnClickListener(this);
		ming_zoom = (SmartImageView) findViewById(R.id.comm_imgbtn01);
		mtv_title = (TextView) findViewById(R.id.comm_notice_tetle);
		mtv_detail = (TextView) findViewById(R.id.comm_notice_particulars);
		mtv_datewithtime = (TextView) findViewById(R.id.comm_tv_date);
		mtv_promulgator = (TextView) findViewById(R.id.comm_tv_promulgator);
		// Requires the launching intent to carry extras with an "id" string, as the notice list
		// adapter puts; without extras getExtras returns null and this throws.
		id = getIntent().getExtras().getString("id");
		// 初始化适配器
		imageadapter = new EventsDetailsImageAdapter(this, photosList);
		mListview_potos.setAdapter(imageadapter);
		mListview_potos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item opens the viewer with the whole photo list; the clicked position is
				// not passed on.
				Intent intent = new Intent(Community_notice_detailsAty.this,
						DisplayImgAty.class);
				// After a reply, photosList is the list returned by getPhotos, so this cast relies
				// on that list being an ArrayList.
				intent.putStringArrayListExtra("list",
						(ArrayList<String>) photosList);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_notice_detail);
		// 获取存在SharedPreferences里面的id
		uid = SettingUtils.getInstance(this).getValue("user_id", null);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// Passes the launch intent to the WeChat API so a callback delivered through it reaches
		// onReq or onResp.
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Loads any stored Weibo token; an empty token string later makes the share dialog ask for
		// authorisation first.
		mAccessToken = SettingUtils.readAccessToken(this);
		mStatusesAPI = new StatusesAPI(mAccessToken);
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.app-site.example", "");
		initView();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_left_imgbtn:
			finish();
			break;
		case R.id.comm_right_imgbtn:
			showSelectShareDialog();
			break;
		case R.id.comm_edi:
			mIntent = new Intent(this, Community_edt_noticeAty.class);
			mIntent.putExtra("NoticeDetailsModel", model);
			startActivityForResult(mIntent, REQUESTCode);
			break;
		// Opens the last entry of the photo list, so getPhotos must return a non-empty list or the
		// get call throws.
		case R.id.comm_imgbtn01:
			mIntent = new Intent(this, DisplayImgAty.class);
			mIntent.putExtra("url", model.getPhotos().get(
					model.getPhotos().size() - 1));
			startActivity(mIntent);
			break;
		default:
			break;
		}

	}

	public void getData() {
		// The request is sent only when hasTokenOverdue reports the token as still valid; the same
		// key is matched in apiOnSuccess to route the reply.
		boolean iso = hasTokenOverdue(1102);
		if (iso == false) {
			// Falls back to "-1" when no access token is stored.
			token = SettingUtils.getInstance(this).getValue("access_token", "-1");
			request.NeighborGetNoticeInfo(
					5465456, token, id);
		}

	}

	@Override
	public void apiOnFailure(int key, String strMsg) {

		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Gson gson = new Gson();
		switch (key) {
		case 5465456:
			CommunityNoticeDetailsParsing mCommunityNoticeDetailsParsing = gson
					.fromJson(strMsg, CommunityNoticeDetailsParsing.class);
			// Only a zero code fills the screen; any other code leaves the views as they were.
			if (mCommunityNoticeDetailsParsing.getCode() == 0) {
				model = mCommunityNoticeDetailsParsing.getData();

				mtv_phone = (TextView) findViewById(R.id.comm_tv_phone);

				mtv_title.setText(model.getHeader());
				mtv_detail.setText(model.getDescription());

				mtv_ren.setText(model.getCreate_user_name());
				mtv_phonetv.setText(model.getCreate_user_phone());
				// A start time that is not an integer is caught here and the date field is simply
				// left unset.
				try {
					mtv_data.setText(Utils.paserTime(Integer.parseInt(model
							.getStart_time())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				photosList = model.getPhotos();
				// The creator id must be non-null; a null uid makes equals return false and hides
				// the button.
				if (model.getCreate_user_id().equals(uid)) {
					mingBtn_edit.setVisibility(View.VISIBLE);
				} else {
					mingBtn_edit.setVisibility(View.GONE);
				}

				// The strip is shown for a non-empty list and then hidden again if any entry is
				// the literal string "null", so a list such as ["a.jpg", "null"] ends hidden.
				if (photosList != null && photosList.size() > 0) {
					mListview_potos.setVisibility(View.VISIBLE);
					imageadapter.setList(photosList);
					imageadapter.notifyDataSetChanged();

				}
				if (photosList != null && photosList.contains("null")) {
					mListview_potos.setVisibility(View.GONE);
				}

			}

			break;
		default:
			break;
		}
		// The base class is called for every key, after this class has handled the ones it knows.
		super.apiOnSuccess(key, strMsg);
	}

	private String getMinute() {
		int minute = c.get(Calendar.MINUTE);
		// Pads single digits to two characters, so minute 7 gives "07" and 42 stays "42".
		return minute < 10 ? "0" + minute : minute + "";

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A saved edit only updates the title and description locally; the returned photos value
		// is kept in photeURL, and onResume refetches the notice afterwards anyway.
		if (requestCode == REQUESTCode && resultCode == Community_edt_noticeAty.RESULTCode && data != null) {
			// 设置公告的标题等部分
			String tetle = data.getStringExtra("tetle");
			String describe = data.getStringExtra("describe");
			photeURL = data.getStringExtra("photos");

			mtv_title.setText(tetle);
			mtv_detail.setText(describe);
		}
		// When the editor reports the close result, this detail screen is finished as well.
		if (requestCode == REQUESTCode && resultCode == Community_edt_noticeAty.RESULTCode_CLOSE) {
			finish();
		}

	}

	/**
	 * 分享事件Dialog
	 */
	private void showSelectShareDialog() {
		final CommonRemDialog dialog = new CommonRemDialog(this);// 窗口

		dialog.setTopBtnText("分享到新浪微博");// 显示text
		dialog.setDownBtnText("分享到微信");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new View.OnClickListener() {// 设置监听
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// With no stored token the user is sent through Weibo authorisation first;
						// once the session is valid the same click handler runs again, so the post
						// goes out with the new token.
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

							// The cast assumes the share icon resource decodes to a
							// BitmapDrawable.
							Drawable drawable = getResources().getDrawable(
									R.drawable.share_sina_icon);
							Bitmap bit = ((BitmapDrawable) drawable)
									.getBitmap();
							WeiboParameters wbparams = new WeiboParameters();
							wbparams.put("access_token",
									mAccessToken.getToken());
							wbparams.put("pic", bit);
							wbparams.put("status", "我在 @示例应用  "
									+ "中发起了\"" + model.getHeader()
									+ "\"的公告，快加入示例应用看看吧！"
									+ "下载地址:http://www.app-site.example");
							wbparams.put("visible", 0);
							// The reply, or any error, is delivered asynchronously to mListener.
							AsyncWeiboRunner.requestAsync(
									"https://upload.api.weibo.com/2/statuses/upload.json",
									wbparams, "POST", mListener);
						}

					}
				});
		dialog.setOnButtonDownClickListener(new View.OnClickListener() {// 设置监听
					@Override
					public void onClick(View v) {
						dialog.cancel();
						WXUtil wx = new WXUtil(Community_notice_detailsAty.this,
								api);
						wx.ShareWX("http://www.app-site.example",
								"我在示例应用中发起了" + "\"" + model.getHeader()
										+ "\"的公告，快加入示例应用看看吧");
						// The activity finishes as soon as the WeChat share has been handed over,
						// so the result toast in onResp is shown from a closing screen.
						finish();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});

		dialog.show();// 显示
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";

		// Maps the WeChat result code to a toast: success, user cancel, auth denied, and every
		// other code as a general error.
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

	/**
	 * 微博认证授权回调类，授权成功后将 access_token 等信息保存到 SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * Called when Weibo authorisation ends; a valid token replaces mAccessToken and is saved
		 * through SettingUtils so readAccessToken returns it on later launches.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				SettingUtils.writeAccessToken(Community_notice_detailsAty.this, mAccessToken);
				Log.e("devA", "我是新浪token");
				Toast.makeText(Community_notice_detailsAty.this, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				// When the token is invalid, any authorisation code in the bundle is appended to
				// the failure message.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(Community_notice_detailsAty.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(Community_notice_detailsAty.this, "取消授权", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(Community_notice_detailsAty.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// 分享接口的回调
			if (!TextUtils.isEmpty(response)) {
				Log.e("devA", response);
				// A status list counts as success only when its total_number is above zero; a
				// single status reply counts as success without further checks, and any other
				// reply is shown to the user verbatim.
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {

						Toast.makeText(Community_notice_detailsAty.this,
								"分享成功", Toast.LENGTH_LONG).show();
					}
				} else if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status status = Status.parse(response);
					Toast.makeText(Community_notice_detailsAty.this,
							"分享成功"  , Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(Community_notice_detailsAty.this, response,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("devA", e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
		}
	};

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the notice is requested again on first start
		// and after every return from another screen; it sends whatever token holds, which is null
		// if getData skipped its branch.
		request.NeighborGetNoticeInfo(5465456,
				token, id);
		super.onResume();
	}
}
