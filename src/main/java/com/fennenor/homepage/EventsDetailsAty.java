/*
 * Shows one neighbourhood event, lets the user join or leave it, comment on it with emoticons,
 * share it to Sina Weibo or WeChat, and copy it into the phone calendar. onCreate wires the views,
 * reads the event id from the launching Intent and asks the server for details with request code
 * 1009; onResume repeats that request every time the screen returns. All server replies arrive in
 * apiOnSuccess, which branches on the request code (1009 details, 1530 join, 1390 exit, 10052
 * comment) and updates the shared model, buttons and adapters. The calendar write depends on model
 * and oldtime, which are only filled by the 1009 reply or the edit button.
 */
package com.fennenor.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvelix.client.FaceAdapter;
import com.welvelix.client.FacePageAdeapter;
import com.welvelix.client.XXApp;
import com.fennenor.community.DisplayImgAty;
import com.fennenor.model.CommentModel;
import com.fennenor.model.LaunchEventsDetailsModel;
import com.fennenor.model.LaunchEventswantJoinUserDetailsModel;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.LaunchEventsDetailsParsing;
import com.fennenor.util.EmoticonUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.util.WXUtil;
import com.fennenor.view.CirclePageIndicator;
import com.fennenor.view.CommonRemDialog;
import com.fennenor.view.HorizontalListView;
import com.fennenor.view.OneDialog;
import com.fennenor.view.SclListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/* 
 * 活动详情
 */
public class EventsDetailsAty extends BaseActivity implements OnClickListener,IWXAPIEventHandler {
	/**
	 * Text views filled first from the launching Intent in InItView and then overwritten from the
	 * server model when the 1009 reply arrives.
	 */
	private TextView center_title, tv_title, tv_type, tv_date,
			tv_issuer, tv_join, tv_area, tv_intro;
	private ImageButton left_btn, right_btn, edit_btn;
	/**
	 * Comment list; onCreate makes it non-focusable so it does not take focus from the ScrollView.
	 */
	private SclListView listview;
	/**
	 * Single request helper bound to this activity; every call passes a request code that
	 * apiOnSuccess later switches on.
	 */
	private NetWorkRequest request = new NetWorkRequest(this);
	/**
	 * Starts as an empty model so button handlers have something to read before the details reply;
	 * it is replaced wholesale on each successful 1009 reply.
	 */
	private LaunchEventsDetailsModel model = new LaunchEventsDetailsModel();
	/**
	 * token is the stored access token (default "-1"), id the event id from the Intent extras, uid
	 * the signed-in user id, and oldtime the event start time as a string of seconds, later
	 * multiplied by 1000 for the calendar.
	 */
	private String token, id, name, header, oldtime, tag_id, comment,uid;
	/**
	 * Id of the first calendar found on the device; kept between write() calls, so once set it is
	 * reused even if a later query finds no rows.
	 */
	String calId;
	private ScrollView scrollview;
	/**
	 * Request code for the edit screen; onActivityResult matches it to apply returned text or to
	 * close this screen.
	 */
	public static final int GETDATAMESSAGE = 9;
	private EventsDetailsImageAdapter imageadapter;
	private WantJoinUserListAdapter joinuseradapter;
	private EventsDetailsCommentAdapter commentadapter;
	private HorizontalListView mListView_ptos, wantjoinuserphotos_listview;
	private List<String> photosList;
	/**
	 * Users who want to join; reassigned from each details reply, and the avatar click handler
	 * reads this field, so clicks always index the latest list.
	 */
	private List<LaunchEventswantJoinUserDetailsModel> wantjoinlist;
	/**
	 * join_layout is hidden while the comment box is in use and shown again by back, a successful
	 * comment, or a details reload; comment_layout only forwards clicks.
	 */
	private RelativeLayout join_layout, comment_layout;
	private List<CommentModel> list;
	private Button joinactivity_btn, joinactivity_btn_hl, bt_comment;
	private String IsExpireDate;
	private EditText et_comment;

	// 表情的声明
	private List<String> mFaceMapKeys;
	/**
	 * Checking this box builds the emoticon pages and toggles face_ll; the send button also forces
	 * it checked.
	 */
	private CheckBox face_switch_btn;
	private LinearLayout face_ll;
	private ViewPager mFaceViewPager;
	/**
	 * Index of the emoticon page last selected in the pager; the grid click handler multiplies it
	 * by the page size to find the face.
	 */
	private int mCurrentPage = 0;
	/**
	 * Text that the last tapped emoticon appended to the comment box.
	 */
	private String emojiStr;
	// weixin sdk api
	private IWXAPI api;
	//sina-------------------------------
	/** 微博微博分享接口实例 */
	private StatusesAPI mStatusesAPI;
	/** Weibo Web授权类，提供登陆等功能  */
	private WeiboAuth mWeiboAuth;
	/** Token信息 */
	private Oauth2AccessToken mAccessToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: InItTop and InItView must run before getData, since getData needs id,
		// which InItView reads from the Intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_events_details);
		uid = SettingUtils.getInstance(this).getValue("user_id",
				null);
		InItTop();
		InItView();
		getData();
		// Scrolls near the top so the page opens on the event header rather than on a focused
		// child list.
		scrollview.smoothScrollTo(0, 20);
		listview.setFocusable(false);
		// The join-user adapter starts on an empty list and gets the real list via setWantjoinlist
		// when details arrive.
		wantjoinlist = new ArrayList<LaunchEventswantJoinUserDetailsModel>();
		joinuseradapter = new WantJoinUserListAdapter(EventsDetailsAty.this, wantjoinlist);
		wantjoinuserphotos_listview.setAdapter(joinuseradapter);
		// 点击参加者头像
		wantjoinuserphotos_listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(EventsDetailsAty.this,
						NeighborCommDetailsAty.class);
				// Opens the profile of the tapped participant; position indexes the current
				// wantjoinlist field.
				intent.putExtra("user_id", wantjoinlist.get(position).getUser_id()); //点击哪个头像传哪个id
				EventsDetailsAty.this.startActivity(intent);
			}
		});
		// Comments likewise start empty and are replaced with setCommentList from each details
		// reply.
		list = new ArrayList<CommentModel>();
		commentadapter = new EventsDetailsCommentAdapter(EventsDetailsAty.this, list);
		listview.setAdapter(commentadapter);
		commentadapter.notifyDataSetChanged();
		
	}

	/**
	 * Binds the title bar and the photo strip; the photo strip stays hidden until a details reply
	 * carries at least one photo.
	 */
	private void InItTop() {
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.events_details_top_layout);
		left_btn = (ImageButton) viewGroup.findViewById(R.id.left_btn);
		center_title = (TextView) viewGroup.findViewById(R.id.center_title);
		right_btn = (ImageButton) viewGroup.findViewById(R.id.right_btn);
		edit_btn= (ImageButton) viewGroup.findViewById(R.id.edit_btn);
		// Both buttons are made visible here, but InItView hides edit_btn again; only the creator
		// gets it back in the details reply.
		right_btn.setVisibility(View.VISIBLE);
		edit_btn.setVisibility(View.VISIBLE);
		center_title.setText("活动详情");
		left_btn.setOnClickListener(this);
		edit_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		// 图片listview
		mListView_ptos = (HorizontalListView) findViewById(R.id.event_list_photos);
		mListView_ptos.setVisibility(View.GONE);
		photosList = new ArrayList<String>();
		imageadapter = new EventsDetailsImageAdapter(EventsDetailsAty.this, photosList);
		mListView_ptos.setAdapter(imageadapter);
		// 点击单个图片
		mListView_ptos.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(EventsDetailsAty.this,DisplayImgAty.class);
	    		// Passes the whole photo list, not just the tapped one, to the image viewer.
	    		intent.putStringArrayListExtra("list", (ArrayList<String>) photosList);
				startActivity(intent);
			}
		});

	}

	/**
	 * Binds body views, the comment box and emoticon panel, hides the join, leave and edit buttons
	 * until server data decides them, and fills title, type and area from the Intent so the header
	 * shows before the reply.
	 */
	private void InItView() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_issuer = (TextView) findViewById(R.id.tv_issuer);
		tv_join = (TextView) findViewById(R.id.tv_join);
		wantjoinuserphotos_listview = (HorizontalListView)findViewById(R.id.wantjoinuserphotos_list);
		join_layout = (RelativeLayout) findViewById(R.id.join_layout);
		listview = (SclListView) findViewById(R.id.mlv);
		joinactivity_btn = (Button) findViewById(R.id.joinactivity_btn);
		joinactivity_btn_hl = (Button) findViewById(R.id.joinactivity_btn_hl);
		et_comment = (EditText) findViewById(R.id.et_comment);
		bt_comment = (Button) findViewById(R.id.bt_comment);

		face_switch_btn = (CheckBox) findViewById(R.id.face_switch_btn);
		face_ll = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);

		et_comment.setOnClickListener(this);
		face_switch_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the checked state does anything: it rebuilds the emoticon pages, hides the
				// soft keyboard and flips face_ll between shown and hidden.
				if (face_switch_btn.isChecked()) {
					// 加载表情
					initFacePage();
					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					// 控制表情布局
					face_ll
							.setVisibility(face_ll.getVisibility() == View.GONE ? View.VISIBLE
									: View.GONE);
				} else {
					if (face_switch_btn.isChecked()) {

					}
				}
			}
		});
		bt_comment.setOnClickListener(this);
		comment_layout.setOnClickListener(this);
		joinactivity_btn.setOnClickListener(this);
		joinactivity_btn_hl.setOnClickListener(this);
		edit_btn.setVisibility(View.INVISIBLE);
		joinactivity_btn.setVisibility(View.GONE);
		joinactivity_btn_hl.setVisibility(View.GONE);
		// The event id is required; getExtras() returns null when the Intent carries no extras,
		// and this line would then throw.
		id = getIntent().getExtras().getString("id");
		// Integer.parseInt also throws NumberFormatException on a null tag_id, so a missing or
		// non-numeric tag_id is caught here and tv_area is then left unset because it comes after
		// the parse.
		try {
			header = getIntent().getStringExtra("header");
			tag_id = getIntent().getStringExtra("tag_id");
			name = getIntent().getStringExtra("name");
			tv_title.setText(header);
			tv_type.setText(Utils.getTagName(Integer.parseInt(tag_id)));
			tv_area.setText(name);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}
	/**
	 * One handler for every clickable view registered in InItTop and InItView, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joinactivity_btn:
			// The screen stays locked until the 1530 reply; apiOnSuccess releases it only when
			// that reply's code is 0.
			lockScreen("");
			request.JoinEvent(1530,token, id);
			break;
		case R.id.joinactivity_btn_hl:
			// The creator may not leave their own event; any other participant gets the confirm
			// dialog, which sends request 1390.
			if(uid.equals(model.getCreate_user_id())){
				showShortToast("创建者不能退出活动哦~");
			}else{
				showSelectExitDialog();
			}
			break;
		case R.id.et_comment:
			// Tapping into the comment box closes the emoticon panel and hides the join bar; back,
			// a successful comment or a reload brings the bar back.
			face_ll.setVisibility(View.GONE);
			join_layout.setVisibility(View.GONE);
			break;
		case R.id.bt_comment:
			// setChecked(true) fires the switch listener only if the box was unchecked, which then
			// toggles face_ll; the later GONE call hides it again after a non-empty send.
			face_switch_btn.setChecked(true);
			comment = et_comment.getText().toString();
			if (!TextUtils.isEmpty(comment)) {
				// Spaces are replaced with the backspace character before sending; an empty
				// comment is refused locally without a request.
				request.CommentEvent(10052, token, id,
						comment.replace(" ", "\b"));
				Log.e("dev_a", comment + "评论内容");
				// 隐藏软盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				face_ll.setVisibility(View.GONE);
			} else {
				showShortToast("评论不能为空");
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			showSelectShareDialog();
			break;
		case R.id.edit_btn:
			// Sends the current model to the edit screen; start_time is parsed as an int and
			// formatted, so a non-numeric value would throw here.
			Intent intent = new Intent(EventsDetailsAty.this,EventsEditAty.class);
			intent.putExtra("id", id);
			intent.putExtra("header", model.getHeader());
			intent.putExtra("tag_id", model.getTag_id());
			oldtime=model.getStart_time();
			intent.putExtra("start_time",Utils.paserTime(Integer.parseInt(oldtime)));
			intent.putExtra("description", model.getDescription());
			intent.putStringArrayListExtra("photos", (ArrayList<String>)model.getPhotos());
			intent.putExtra("neighbor_id", model.getNeighbor_id());
			intent.putExtra("name", model.getName());
			intent.putExtra("isExpireDate",model.getIsExpireDate());
			// No break follows, so control falls into default, which only breaks.
			startActivityForResult(intent, GETDATAMESSAGE);
		default:
			break;
		}

	}

	/**
	 * Sends the details request only when the base class reports the token as not expired;
	 * otherwise token stays null and nothing is requested here.
	 */
	private void getData() {
		boolean isOverdue = hasTokenOverdue(1311);
		if (!isOverdue) {
			token = SettingUtils.getInstance(this).getValue("access_token","-1");
			lockScreen("");
			request.EventDetails(1009, token, id);
		}

	}

	@Override
	public void apiOnFailure(int reqCode, String errMsg) {
		showShortToast("网络连接失败");
		super.apiOnFailure(reqCode, errMsg);
	}

	/**
	 * Central dispatcher for every server reply; each case parses with Gson and updates views, and
	 * the base class is always called last with the same arguments.
	 */
	@Override
	public void apiOnSuccess(int reqCode, String json) {
		Gson gson = new Gson();
		switch (reqCode) {
		case 1009:
			Log.e("dev_a", "活动详情JSON" + json);
			// 活动详情
			try {
				// Released first so a parse failure below cannot leave the screen locked.
				releaseScreen();
				LaunchEventsDetailsParsing eventdetailsparsing = gson.fromJson(json, LaunchEventsDetailsParsing.class);
				if (eventdetailsparsing != null) {
					model = eventdetailsparsing.getData();
					tv_intro.setText(model.getDescription());
					tv_issuer.setText(model.getCreate_user_name());
					try {					
						oldtime = model.getStart_time();
						// start_time is a count of seconds; if it or tag_id is not numeric, the
						// title, type and area after it keep their earlier text.
						int newdate = Integer.parseInt(oldtime);
						tv_date.setText(Utils.paserTime(newdate));
						tv_title.setText(model.getHeader());
						tv_type.setText(Utils.getTagName(Integer.parseInt(model.getTag_id())));
						tv_area.setText(model.getName());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					//图片
					photosList = model.getPhotos();
					// The photo strip is shown only for a non-empty list and hidden again when the
					// server sends the literal string "null" as an entry.
					if (photosList!=null&&photosList.size()>0) {
						mListView_ptos.setVisibility(View.VISIBLE);
						imageadapter.setList(photosList);
						imageadapter.notifyDataSetChanged();
					}
					if (photosList!=null&&photosList.contains("null")) {
						mListView_ptos.setVisibility(View.GONE);
					}
					//创建者编辑按钮
					if (uid.equals(model.getCreate_user_id())) {	
							edit_btn.setVisibility(View.VISIBLE);
					}
					//想要参加的人
					wantjoinlist = model.getWantJoinUser();
					joinuseradapter.setWantjoinlist(wantjoinlist);
					joinuseradapter.notifyDataSetChanged();
					// Shows the leave button if any entry matches uid; the line after the loop
					// then makes the join button the exact opposite, which also covers an empty
					// list, where the loop never runs.
					for (int i = 0; i < wantjoinlist.size(); i++) {
						//是否是参加者
						if (wantjoinlist.get(i).getUser_id().equals(uid)) {
							joinactivity_btn_hl.setVisibility(View.VISIBLE);
						}else {
							joinactivity_btn.setVisibility(View.VISIBLE);
						}
					}
					tv_join.setText(wantjoinlist.size()+"");	
					// 参加了: 只显示退出活动; 没人参加时也能参加
					joinactivity_btn.setVisibility(joinactivity_btn_hl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					//评论
					commentadapter.setCommentList(model.getComment());
					commentadapter.notifyDataSetChanged();		
				}
			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;
		case 1530:
			// Join reply: on code 0 it offers the calendar dialog and swaps the join button for
			// the leave button.
			BaseParsing joinparsing = gson.fromJson(json, BaseParsing.class);
			if (joinparsing.getCode() == 0) {
				releaseScreen();
				ShowFangIOSDialog("保存到日历","是否将该活动添加到日历提醒");
				joinactivity_btn.setVisibility(View.GONE);
				joinactivity_btn_hl.setVisibility(View.VISIBLE);
				Log.e("dev_a", "成功加入该活动");
			}
			break;
		case 1390:
			// Leave reply: on code 0 the activity finishes right away.
			BaseParsing ExitParsing = gson.fromJson(json, BaseParsing.class);
			if (ExitParsing.getCode() == 0) {
				releaseScreen();
				finish();
				joinactivity_btn.setVisibility(View.VISIBLE);
				joinactivity_btn_hl.setVisibility(View.GONE);
				Log.e("dev_a", "成功退出该活动");
			}
			break;
		case 10052:
			// Comment reply: on code 0 it clears the box, requests 1009 again so the new comment
			// appears from the server copy, and restores the join bar.
			BaseParsing commentparsing = gson.fromJson(json, BaseParsing.class);
			if (commentparsing.getCode() == 0) {
				et_comment.setText("");
				showShortToast("评论成功");
				request.EventDetails(1009, token, id);
				commentadapter.notifyDataSetChanged();
				join_layout.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		super.apiOnSuccess(reqCode, json);
	}

	/**
	 * Share sheet: the top button posts to Weibo, the lower one shares to WeChat and then closes
	 * this screen.
	 */
	private void showSelectShareDialog() {
		final CommonRemDialog dialog = new CommonRemDialog(EventsDetailsAty.this);
		dialog.setTopBtnText("分享到新浪微博");
		dialog.setDownBtnText("分享到微信");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// With no stored token it authorizes first; the overriding onComplete lets
				// AuthListener store the token, then calls this same onClick again, which now
				// takes the upload branch.
				if(mAccessToken.getToken().equals("")){
					mWeiboAuth.anthorize(new AuthListener() {
						@Override
						public void onComplete(Bundle values) {
							super.onComplete(values);
							if (mAccessToken.isSessionValid()) {
								onClick(v);// 授权后再点一次: 以新令牌发出
							}
						}
					});
		
	        	}else{
	        		// The status carries an app icon bitmap from resources plus text built from
	        		// the event header; visible 0 is sent with it.
	        		Drawable drawable=getResources().getDrawable(R.drawable.share_sina_icon);
	        		Bitmap bitmap=((BitmapDrawable)drawable).getBitmap(); 
					WeiboParameters wbparams = new WeiboParameters(); 
					wbparams.put("access_token", mAccessToken.getToken()); 
					wbparams.put("pic",bitmap); 
					String text = "我在 @示例社区  中发起了\"" + model.getHeader() + "\"的活动，快加入示例社区看看吧！下载地址:http://www.community-app.example";
					wbparams.put("status", text);
					wbparams.put("visible", 0);	
					// Asynchronous POST; the outcome is reported to mListener, not here.
					AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", wbparams, "POST", mListener);
	        	}
			}
		});
		dialog.setOnButtonDownClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				WXUtil wx = new WXUtil(EventsDetailsAty.this, api);
				wx.ShareWX("http://www.community-app.example","我在示例社区中发起了\"" + model.getHeader() + "\"的活动，快加入示例社区看看吧");
				finish();
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Confirm dialog for leaving; the confirm button locks the screen and sends request 1390,
	 * whose reply finishes the activity.
	 */
	private void showSelectExitDialog() {
		final OneDialog dialog = new OneDialog(EventsDetailsAty.this);
		dialog.setTopBtnText("退出活动");
		dialog.setCancelBtnText("取消");
		dialog.setOnButtonTopClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				lockScreen("");
				request.ExitRequirement(1390, token, id);
			}
		});
		dialog.setOnButtonCanClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * sina auth api call back
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				
				// 保存 Token
				SettingUtils.writeAccessToken(EventsDetailsAty.this, mAccessToken);
				showShortToast("授权成功");
			} else {
				// On an invalid session the returned code is folded into a message string that is
				// not displayed.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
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

	/**
	 * 微博微博分享接口请求监听器:
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.e("dev_a", response);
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
				}
			} 
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("error", e.getMessage());
			// Errors are logged twice, once raw and once parsed into ErrorInfo.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Log.e("error", info.toString());
		}
	};

	@Override
	public void onReq(BaseReq req) {
		
	}

	/**
	 * WeChat callback after a share; maps the SDK error code to a toast text, with any code other
	 * than the three handled ones shown as an exception message.
	 */
	@Override
	public void onResp(BaseResp resp) {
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
       Toast.makeText(this, result , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Result of the edit screen: RESULT_OK with data copies the edited title (extra key "tetle")
	 * and description into the views; RESULTCode_CLOSE closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case GETDATAMESSAGE:
            if(resultCode == Activity.RESULT_OK) {
            	if (data!=null) {					
            		Log.i("dev_b", "ininininget in");
					String title = data.getStringExtra("tetle");
					String describe = data.getStringExtra("describe");
					tv_title.setText(title);
					tv_intro.setText(describe);
				}
            }
            break;
        }
        if(requestCode==GETDATAMESSAGE&&resultCode==EventsEditAty.RESULTCode_CLOSE)
		{	
        	finish();
		}
	}

	/**
	 * Runs after onCreate too, so the first launch sends the details request twice; later resumes
	 * refresh details after returning from edit, share or profile screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		request.EventDetails(1009, token, id);
		//微信分享
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WECHAT_APP_ID");
		//新浪微博分享
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY","http://www.community-app.example", "");
        mAccessToken = SettingUtils.readAccessToken(this);
		mStatusesAPI = new StatusesAPI(mAccessToken);
	}

	/**
	 * 加载表情到ViewPager里面
	 */
	private void initFacePage() {
		// Rebuilds all NUM_PAGE grids on each call, so the pager restarts from mCurrentPage rather
		// than keeping old views.
		mFaceMapKeys = XXApp.getInstance().getFaceMap();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < XXApp.NUM_PAGE; ++i) {
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPageIndicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The indicator's listener keeps mCurrentPage in step with the visible page, which the
		// grid click handler relies on.
		mPageIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/***
	 * 为每一页生成一个显示表情的GridView
	 */
	@SuppressWarnings("deprecation")
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setVerticalSpacing(55);
		gv.setHorizontalSpacing(1);
		// 防止拖动
		gv.setOnTouchListener(forbidenScroll());
		gv.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		gv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(EventsDetailsAty.this, i));
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position XXApp.NUM is the delete cell after the faces on each page; this branch
				// only checks whether the six characters before the cursor start with a
				// backslash-u escape and does not change the text.
				if (position == XXApp.NUM) {// 点击了最后一个回退按钮
					int selection = et_comment.getSelectionStart();
					String text = et_comment.getText().toString();
					if (selection >= 6) {
						String text2 = text.substring(selection - 6);
						if ("\\u".equals(text2.substring(0, 2))) {
							int start = text.lastIndexOf("\\");
							int end = start + 6;
						}
					}
				} else {// 如果点击了表情,需要在此处理
					// Global face index: with k faces per page, position 3 on page 2 gives 2k + 3.
					int count = mCurrentPage * XXApp.NUM + position;

					String face = XXApp.getInstance().getFaceMap()
							.get(count);
					// Decodes the resource for this face key; a null bitmap means no local image
					// and falls to the plain-text branch below.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							EmoticonUtil.getEmoticonResId(face,EventsDetailsAty.this));
					// 表情太小，拉伸它
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getHeight();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(heightScale, widthScale);
						Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								EventsDetailsAty.this, newbitmap);
						// Maps each known face key to a fixed Unicode string; any key not listed
						// becomes the text backslash-u followed by the key.
						if(face.equals("e056")) {
							emojiStr = "\ud83d\ude0a";
						} else if(face.equals("e059")){
							emojiStr = "\ud83d\ude20";
						} else if(face.equals("e410")){
							emojiStr = "\ud83d\ude32";
						} else if(face.equals("e40f")){
							emojiStr = "\ud83d\ude30";
						} else if(face.equals("e407")){
							emojiStr = "\ud83d\ude16";
						} else if(face.equals("e401")){
							emojiStr = "\ud83d\ude22";
						} else if(face.equals("e40d")){
							emojiStr = "\ud83d\ude33";
						} else if(face.equals("e404")){
							emojiStr = "\ud83d\ude01";
						} else if(face.equals("e106")){
							emojiStr = "\ud83d\ude0d";
						} else if(face.equals("e412")){
							emojiStr = "\ud83d\ude02";
						} else if(face.equals("e418")){
							emojiStr = "\ud83d\ude18";
						} else if(face.equals("e40c")){
							emojiStr = "\ud83d\ude37";
						} else if(face.equals("e403")){
							emojiStr = "\ud83d\ude14";
						} else if(face.equals("e406")){
							emojiStr = "\ud83d\ude23";
						} else if(face.equals("e416")){
							emojiStr = "\ud83d\ude21";
						} else if(face.equals("e414")){
							emojiStr = "\u263a\ufe0f";
						} else if(face.equals("e413")){
							emojiStr = "\ud83d\ude22";
						} else if(face.equals("e107")){
							emojiStr = "\ud83d\ude31";
						} else if(face.equals("e408")){
							emojiStr = "\ud83d\ude2a";
						} else if(face.equals("e415")){
							emojiStr = "\ud83d\ude04";
						} else if(face.equals("e402")){
							emojiStr = "\ud83d\ude0f";
						} else if(face.equals("e411")){
							emojiStr = "\ud83d\ude2d";
						} else if(face.equals("e108")){
							emojiStr = "\ud83d\ude13";
						} else if(face.equals("e409")){
							emojiStr = "\ud83d\ude1d";
						} else if(face.equals("e40e")){
							emojiStr = "\ud83d\ude12";
						} else if(face.equals("e405")){
							emojiStr = "\ud83d\ude09";
						} else if(face.equals("e105")){
							emojiStr = "\ud83d\ude1c";
						} else if(face.equals("e42c")){
							emojiStr = "\ud83c\udfb1";
						} else if(face.equals("e016")){
							emojiStr = "\u26be\ufe0f";
						} else if(face.equals("e42a")){
							emojiStr = "\ud83c\udfc0";
						} else if(face.equals("e30c")){
							emojiStr = "\ud83c\udf7b";
						} else if(face.equals("e136")){
							emojiStr = "\ud83d\udeb2";
						} else if(face.equals("e148")){
							emojiStr = "\ud83d\udcd6";
						} else if(face.equals("e008")){
							emojiStr = "\ud83d\udcf7";
						} else if(face.equals("e132")){
							emojiStr = "\ud83c\udfc1";
						} else if(face.equals("e20f")){
							emojiStr = "\u2663\ufe0f";
						} else if(face.equals("e045")){
							emojiStr = "\u2615\ufe0f";
						} else if(face.equals("e42b")){
							emojiStr = "\ud83c\udfc8";
						} else if(face.equals("e043")){
							emojiStr = "\ud83c\udf74";
						} else if(face.equals("e014")){
							emojiStr = "\u26f3\ufe0f";
						} else if(face.equals("e01a")){
							emojiStr = "\ud83d\udc34";
						} else if(face.equals("e12d")){
							emojiStr = "\ud83c\udc04\ufe0f";
						} else if(face.equals("e03c")){
							emojiStr = "\ud83c\udfa4";
						} else if(face.equals("e12f")){
							emojiStr = "\ud83d\udcb0";
						} else if(face.equals("e307")){
							emojiStr = "\ud83c\udf34";
						} else if(face.equals("e102")){
							emojiStr = "\ud83d\udcee";
						} else if(face.equals("e115")){
							emojiStr = "\ud83c\udfc3";
						} else if(face.equals("e01c")){
							emojiStr = "\u26f5\ufe0f";
						} else if(face.equals("e018")){
							emojiStr = "\u26bd\ufe0f";
						} else if(face.equals("e42d")){
							emojiStr = "\ud83c\udfca";
						} else if(face.equals("e312")){
							emojiStr = "\ud83c\udf89";
						} else if(face.equals("e15a")){
							emojiStr = "\ud83d\ude95";
						} else if(face.equals("e015")){
							emojiStr = "\ud83c\udfbe";
						} else if(face.equals("e131")){
							emojiStr = "\ud83c\udfc6";
						} else if(face.equals("e51a")){
							emojiStr = "\ud83d\udc76";
						} else if(face.equals("e518")){
							emojiStr = "\ud83d\udc74";
						} else if(face.equals("e519")){
							emojiStr = "\ud83d\udc75";
						} else if(face.equals("e001")){
							emojiStr = "\ud83d\udc66";
						} else if(face.equals("e005")){
							emojiStr = "\ud83d\udc69";
						} else if(face.equals("e41f")){
							emojiStr = "\ud83d\udc4f";
						} else if(face.equals("e010")){
							emojiStr = "\u270a";
						} else if(face.equals("e012")){
							emojiStr = "\u270b";
						} else if(face.equals("e14c")){
							emojiStr = "\ud83d\udcaa";
						} else if(face.equals("e420")){
							emojiStr = "\ud83d\udc4c";
						} else if(face.equals("e41d")){
							emojiStr = "\ud83d\ude4f";
						} else if(face.equals("e00d")){
							emojiStr = "\ud83d\udc4a";
						} else if(face.equals("e427")){
							emojiStr = "\ud83d\ude4c";
						} else if(face.equals("e00e")){
							emojiStr = "\ud83d\udc4d";
						} else if(face.equals("e421")){
							emojiStr = "\ud83d\udc4e";
						} else if(face.equals("e011")){
							emojiStr = "\u270c\ufe0f";
						} else if(face.equals("e41e")){
							emojiStr = "\ud83d\udc4b";
						} else if(face.equals("e225")){
							emojiStr = "0\u20e3";
						} else if(face.equals("e21c")){
							emojiStr = "1\u20e3";
						} else if(face.equals("e21d")){
							emojiStr = "2\u20e3";
						} else if(face.equals("e21e")){
							emojiStr = "3\u20e3";
						} else if(face.equals("e21f")){
							emojiStr = "4\u20e3";
						} else if(face.equals("e220")){
							emojiStr = "5\u20e3";
						} else if(face.equals("e221")){
							emojiStr = "6\u20e3";
						} else if(face.equals("e222")){
							emojiStr = "7\u20e3";
						} else if(face.equals("e223")){
							emojiStr = "8\u20e3";
						} else if(face.equals("e224")){
							emojiStr = "9\u20e3";
						} else {
							emojiStr = "\\u" + face ;
						}
						
						SpannableString spannableString = new SpannableString(
								emojiStr);
						spannableString.setSpan(imageSpan, 0,
								spannableString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Appends at the end of the text, not at the cursor, and only the plain
						// string is added, not the span built above.
						et_comment.append(emojiStr);
						Log.e("dev_a", emojiStr+"坎坎坷坷");
					} else {
						// 如果是本地的表情没有找到
						String str = et_comment.getText().toString();
						int index = et_comment.getSelectionStart();
						StringBuilder sb = new StringBuilder(str);
						sb.insert(index, mFaceMapKeys.get(count));
						et_comment.setText(sb.toString());
						et_comment.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;

	}

	/**
	 * 禁止表情GridView滑动
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Back first closes the emoticon panel, then restores a hidden join bar, and only on a third
	 * state finishes; it always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 捕获back键,在表情显示的时候先隐藏表情
		case KeyEvent.KEYCODE_BACK:
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
			} else if(join_layout.getVisibility() == View.GONE) {
				join_layout.setVisibility(View.VISIBLE);
			}else
				finish();
			break;
		default:
			break;
		}
		return false;
	}
	/** 
	 * 自定义ios提示框 保存到日历 
	 *  
	 * @param pTitle 
	 * 标题 
	 * @param pMsg 
	 * 内容 
	 */
	private void ShowFangIOSDialog(String pTitle, String pMsg) {
		final Dialog calendarDialog = new Dialog(EventsDetailsAty.this,android.R.style.Theme_Translucent_NoTitleBar);
		calendarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		calendarDialog.setContentView(R.layout.r_okdialogview);
		TextView tvTitle = (TextView) calendarDialog.findViewById(R.id.dialog_title);
		TextView tvMessage = (TextView) calendarDialog.findViewById(R.id.dialog_message);
		tvTitle.setText(pTitle);
		tvMessage.setText(pMsg);
		Button btnCancel = (Button) calendarDialog.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				calendarDialog.dismiss();
			}
		});
		Button btnOk = (Button) calendarDialog.findViewById(R.id.ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				write();
				calendarDialog.dismiss();
			}
		});
		calendarDialog.show();
	}
	/**
     * 写入手机日历操作
     */
    private void write(){
    	// Picks the calendar provider authority by SDK level; FROYO and later use the
    	// com.android.calendar URIs.
    	String calanderURL = "";  
        String calanderEventURL = "";  
        String calanderRemiderURL = "";          
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)  
        {    
        	calanderURL = "content://com.android.calendar/calendars";  
        	calanderEventURL = "content://com.android.calendar/events";  
        	calanderRemiderURL = "content://com.android.calendar/reminders";   
        }else{  
        	calanderURL = "content://calendar/calendars";  
        	calanderEventURL = "content://calendar/events";  
        	calanderRemiderURL = "content://calendar/reminders";  
        }  
        // 取第一个日历账户
        Cursor calendarCursor = getContentResolver().query(Uri.parse(calanderURL), null,   
        null, null, null);   
        // Takes the _ID of the first calendar row; with no rows calId keeps its previous value,
        // and if that is null nothing is written.
        if (calendarCursor.getCount() > 0) {     
        	calendarCursor.moveToFirst();      
        	calId = calendarCursor.getString(calendarCursor         
        			.getColumnIndex(CalendarContract.Calendars._ID));  
        }  
        if (calId == null) {// 手机上没有日历账户
        	return;
        }
        ContentValues event = new ContentValues();   
        event.put("title", model.getHeader());   
        event.put("description", model.getDescription());   
        event.put("calendar_id", calId);   
	   	// oldtime is seconds, so it is scaled to milliseconds: "3600" gives a start of 3,600,000
	   	// and an end one hour later at 7,200,000.
	   	long startMillis =  Long.parseLong(oldtime)*1000;
	   	event.put(CalendarContract.Events.DTSTART,startMillis);   
      	event.put(CalendarContract.Events.DTEND,startMillis+60*60*1000);   
      	event.put(CalendarContract.Events.HAS_ALARM, 1);    
      	// The device's default time zone id is stored with the event, as the provider requires a
      	// zone for timed events.
      	event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID().toString());   
      	//插入   
      	Uri newEvent = getContentResolver()   .insert(Uri.parse(calanderEventURL), event);    
      	// The new event id is the last path segment of the returned Uri; it links the reminder row
      	// to the event.
      	long eventId = Long.parseLong(newEvent.getLastPathSegment());  
      	ContentValues values = new ContentValues();   
      	values.put(CalendarContract.Reminders.EVENT_ID, eventId);  
     	// 提前十分钟有提醒   
      	values.put(CalendarContract.Reminders.MINUTES, 10);    
      	// Adds one reminder ten minutes before the start.
      	getContentResolver().insert(Uri.parse(calanderRemiderURL), values); 
    }
    
   
}
