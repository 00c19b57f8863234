/*
 * Shows one neighbor's profile, identified by the "user_id" extra, and offers chat, phone-call and
 * follow actions. onCreate reads the ids and token, binds the views, then requests the profile
 * with key 1311. apiOnSuccess fills the views from the reply and hides the action controls when
 * the profile belongs to the signed-in user. Chat records the contact through DBdao before opening
 * PersonDialogueAty, the call button dials the returned number, and toggling the like box sends a
 * follow or unfollow request with key 1009.
 */
package com.fennenor.neighborhood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.widget.dialogue.PersonDialogueAty;
import com.fennenor.model.Get_user_informationModle;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.Get_user_informationParsing2;
import com.fennenor.personinfo.MyGridViewAdp;
import com.fennenor.sql.DBdao;
import com.fennenor.util.AnimateFirstDisplayListener;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.MyGridView;
import com.fennenor.view.SmartImageRoundCornerView;

import java.util.ArrayList;
import java.util.HashMap;

public class NeighborCommDetailsAty extends BaseActivity implements
		View.OnClickListener {

	private TextView head_title;

	private CheckBox like;

	private MyGridView mygridview;

	private ImageButton homepage_back;

	private SmartImageRoundCornerView neighbor_pic;

	private TextView neighbor_name;

	private TextView neighbor_tvnickname;

	private TextView neighbor_tvphone;

	private ImageView sex_img;

	private TextView tv_age;

	private Button duihua, call_phone;

	private NetWorkRequest request = new NetWorkRequest(
			NeighborCommDetailsAty.this);

	/**
	 * Starts as an empty instance and is replaced by the 1311 reply; the chat button reads it, so
	 * tapping before the reply arrives uses the empty values.
	 */
	private Get_user_informationModle model = new Get_user_informationModle();

	private MyGridViewAdp adapter;

	private BaseParsing pBaseParsing;

	/**
	 * Phone number from the last profile reply; the call button dials it.
	 */
	private String tel;

	private View divider;

	private DBdao dao;

	/**
	 * user_id is the profile being viewed, uid the signed-in user (defaulting to "-1"), and token
	 * the stored access token.
	 */
	private String user_id, uid, token;

	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = animateFirstDisplayListener;

	private DisplayImageOptions options;

	/**
	 * 得到上一个页面传递过来的值 (用户id)
	 */

	private void obtainGetIntent() {
		Intent intent = getIntent();
		// The launching intent must carry extras with "user_id", as FocusNeightborListAdapter
		// supplies; getExtras() returns null when there are none.
		user_id = intent.getExtras().getString("user_id");
		uid = SettingUtils.getInstance(this).getValue(
				"user_id", "-1");
		token = SettingUtils.getInstance(this).getValue(
				"access_token", "-1");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neibogr_comm_details);
		// The ids and token must be read before getData, which sends them, and the views must be
		// bound before the reply is handled.
		obtainGetIntent();
		InItTop();
		InItView();
		getData();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_btn)
				.showImageForEmptyUri(R.drawable.head_btn)
				.showImageOnFail(R.drawable.head_btn).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	private void getData() {
		boolean iso = hasTokenOverdue(1311);
		if (!iso) {
			// The screen lock is lifted by releaseScreen at the start of the 1311 branch in
			// apiOnSuccess.
			lockScreen("");
			request.obtain_User_Information(
					1311, user_id, token);

		}
	}

	/**
	 * 从top获取
	 */

	private void InItTop() {
		mygridview = (MyGridView) findViewById(R.id.mygridview);
		homepage_back = (ImageButton) findViewById(R.id.homepage_back);
		like = (CheckBox) findViewById(R.id.like);
		head_title = (TextView) findViewById(R.id.head_title);

		homepage_back.setOnClickListener(this);

	}

	/**
	 * 从init获取
	 */

	private void InItView() {
		neighbor_name = (TextView) findViewById(R.id.neighbor_name);
		neighbor_tvnickname = (TextView) findViewById(R.id.neighbor_tvnickname);
		sex_img = (ImageView) findViewById(R.id.sex_img);
		tv_age = (TextView) findViewById(R.id.tv_age);
		neighbor_tvphone = (TextView) findViewById(R.id.neighbor_tvphone);
		neighbor_pic = (SmartImageRoundCornerView) findViewById(R.id.neighbor_pic);
		duihua = (Button) findViewById(R.id.duihua);
		call_phone = (Button) findViewById(R.id.phone);
		divider = findViewById(R.id.nima8);

		duihua.setOnClickListener(this);
		call_phone.setOnClickListener(this);

		dao = new DBdao(NeighborCommDetailsAty.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_back:
			finish();
			break;

		case R.id.duihua:
			// The profile user, the current uid, the nickname and the photo are stored before the
			// chat opens; the last argument is passed as null.
			dao.insertPersonList(model.getUser_id(), uid, model.getNickname(),
					model.getPhoto(), null);
			Intent intent = new Intent(NeighborCommDetailsAty.this,
					PersonDialogueAty.class);
			intent.putExtra("user_id", model.getUser_id());
			intent.putExtra("nick", model.getNickname());
			startActivity(intent);
			break;
		case R.id.phone:
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			Intent i = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel://" + tel));
			startActivity(i);
			break;

		default:
			break;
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
		case 1311:

			Log.e("devlog", "用户详情JSON" + strMsg);
			try {
				releaseScreen();
				Get_user_informationParsing2 parsing = gson.fromJson(strMsg,
						Get_user_informationParsing2.class);
				if (parsing != null) {
					// Replaces the empty model. In the own-profile check below, the ids compare
					// case-insensitively, and the "-1" guard keeps the controls visible when no
					// user is signed in, even if the reply's id were also "-1".
					model = parsing.getData();

					// viewing own profile: hide follow/chat/call controls
					if (!uid.equalsIgnoreCase("-1")
							&& model.getUser_id().equalsIgnoreCase(uid)) {
						like.setVisibility(View.GONE);
						duihua.setVisibility(View.GONE);
						call_phone.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
					}
					// An empty phone number greys out the call button; further down, Utils.IsNull
					// decides whether the button stays enabled.
					if (model.getPhone().equals("")) {
						call_phone.setBackgroundResource(R.drawable.phone_btn_no);
						call_phone.setClickable(false);
					}

					neighbor_tvnickname.setText(model.getNickname());

					neighbor_name.setText(model.getNeighbor_name() + "   "
							+ model.getFloor_num());

					head_title.setText(model.getNickname());
					tv_age.setText(Utils.paserAge(Utils.IsNull(model.getAge()) ? -1 : Integer.parseInt(model
							.getAge())));
					sex_img.setImageResource(Utils.paserSexTopic(Integer
							.parseInt(model.getSex())));
					tel = model.getPhone();
					neighbor_tvphone.setText(tel);
					Log.i("jj", "tel" + tel);
					if (Utils.IsNull(tel)) {
						call_phone.setEnabled(false);
					} else {
						call_phone.setEnabled(true);
						call_phone.setOnClickListener(this);
					}

					// Only the exact string "false" leaves the box unchecked. The listener is
					// attached after setChecked, so setting the initial state sends no follow
					// request.
					if (model.getHadAttention().equals("false")) {
						like.setChecked(false);
						like.setOnCheckedChangeListener(listener);

					} else {
						like.setChecked(true);
						like.setOnCheckedChangeListener(listener);

					}
					neighbor_pic.setImageUrl(model.getPhoto());
					String tags = model.getAttention_tags();
					ArrayList<HashMap<String, String>> mdata = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> map = new HashMap<String, String>();
					// Tags arrive comma-separated: "chess,running" yields two grid entries,
					// "chess" yields one, and the literal "null" yields none.
					if (tags != null && !Utils.IsNull(tags)) {
						if (tags.indexOf(",") != -1) {
							String[] data = tags.split(",");
							for (int i = 0; i < data.length; i++) {
								HashMap<String, String> map2 = new HashMap<String, String>();
								map2.put("key", data[i]);
								mdata.add(map2);

								adapter = new MyGridViewAdp(
										NeighborCommDetailsAty.this, mdata);
								mygridview.setAdapter(adapter);
							}
						} else if (!tags.equals("null") && tags != null) {
							map.put("key", tags);
							mdata.add(map);
							adapter = new MyGridViewAdp(
									NeighborCommDetailsAty.this, mdata);
							mygridview.setAdapter(adapter);

						}
					}
				}

			} catch (NullPointerException e) {
				// A reply missing a field stops filling the views partway, and only a log line
				// records it.
				Log.e("error", e.toString());
			} catch (JsonParseException e) {
				Log.e("error", e.toString());
			}
			break;

		case 1009:
			Log.e("ii", "关注与否" + strMsg);
			// A code of 0 confirms the change, and the toast wording follows the box's current
			// state.
			pBaseParsing = gson.fromJson(strMsg, BaseParsing.class);
			if (pBaseParsing.getCode() == 0) {
				if (like.isChecked())
					showShortToast("已关注");
				else
					showShortToast("已取消关注");
			}
			break;

		default:
			break;
		}
		// The base handler runs after this class's own handling, whereas Focus_neightborListAty
		// calls it first.
		super.apiOnSuccess(key, strMsg);
	}

	/**
	 * A checked box sends "1" and an unchecked box sends "0" for the viewed user_id; the reply
	 * arrives under key 1009.
	 */
	CheckBox.OnCheckedChangeListener listener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (like.isChecked()) {
				request.MakeFriendAcction(
						1009, token,
						"1", user_id);
			} else if (!like.isChecked()) {
				request.MakeFriendAcction(
						1009, token,
						"0", user_id);
			}
		}
	};

}
