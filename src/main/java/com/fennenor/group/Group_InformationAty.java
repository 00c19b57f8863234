/*
 * Group settings screen built from a GroupModel passed as the "GROUPMODEL" extra. onCreate
 * compares the stored user id with the group creator's id. The creator gets a dissolve button and
 * loses the creator-profile row; other members get a leave button and a row that opens the
 * creator's profile. Both buttons send request 1000131 through dissolutionOfGroup. On a zero
 * response code, apiOnSuccess shows a message matching the user's role and returns RESULT_OK to
 * the caller. Row clicks open the member list or the group details screen.
 */
package com.fennenor.group;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.GroupModel;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.util.SettingUtils;

/**群组 设置*/
public class Group_InformationAty extends BaseActivity implements
		OnClickListener {

	private ImageButton left_btn;
	private TextView center_title;
	private RelativeLayout mgroup_list, mgroup_details;
	private RelativeLayout qunmi_layout,mdialogue_with_load,mdialogue_with_secretary;
	/**
	 * Hidden together with qunmi_layout when the viewer is the creator.
	 */
	private View nima1,nima2;
	
	private Button mbtn_submit;

	private Intent intent;

	// Gson
	private Gson gson = new Gson();
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	private String uid;
	/**
	 * The initial instance is replaced in onCreate by the model from the intent.
	 */
	private GroupModel model = new GroupModel();
	private String access_token;
	private String id;

	private void InItTop() {
		ViewGroup tabView = (ViewGroup) findViewById(R.id.group_info_top_layout);
		left_btn = (ImageButton) tabView.findViewById(R.id.left_btn);
		center_title = (TextView) tabView.findViewById(R.id.center_title);

		left_btn.setOnClickListener(this);

		center_title.setText("更多");
	}

	private void initView() {
		qunmi_layout = (RelativeLayout) findViewById(R.id.qunmi_layout);
		nima1 = findViewById(R.id.nima1);
		nima2 = findViewById(R.id.nima2);
		mbtn_submit = (Button) findViewById(R.id.submit);
		mgroup_list = (RelativeLayout) findViewById(R.id.group_list_layout);
		mgroup_details = (RelativeLayout) findViewById(R.id.group_details_layout);

		mgroup_list.setOnClickListener(this);
		mgroup_details.setOnClickListener(this);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_information);
		// Must be read before the creator comparison below and before any click handler uses
		// model.
		model = (GroupModel) getIntent().getSerializableExtra("GROUPMODEL");
		InItTop();
		initView();
		uid = SettingUtils.getInstance(this).getValue(
				"user_id", null);

		// The creator and member branches differ only in the labels, the visible rows and the
		// profile link; both buttons call the same request.
		if (uid.equals(model.getCreate_user_id())) {
			
			qunmi_layout.setVisibility(View.GONE);
			nima1.setVisibility(View.GONE);
			nima2.setVisibility(View.GONE);
			
			mbtn_submit.setText("解散该群");
			mbtn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissolutionOfGroup();
				}
			});
		} else {
			
			// Only non-creators get this listener, which opens the creator's profile by user id.
			qunmi_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Group_InformationAty.this,NeighborCommDetailsAty.class);
					intent.putExtra("user_id", model.getCreate_user_id());
					startActivity(intent);
				}
			});
			
			mbtn_submit.setText("退出该群");
			mbtn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissolutionOfGroup();
				}
			});
		}
		

	}

	@Override
	public void apiOnSuccess(int code, String result) {
		super.apiOnSuccess(code, result);

		BaseParsing parsing = gson.fromJson(result, BaseParsing.class);

		switch (code) {
		case 1000131:
			Log.i("chenjie", "解散群组" + result);
			if (parsing.getCode() == 0) {
				// Repeats the creator comparison from onCreate, so the message matches the button
				// label that was shown.
				if(uid.equals(model.getCreate_user_id())){
					showShortToast("已关闭群");
				}else{
					showShortToast("已退出群");
				}
				
				// RESULT_OK tells a caller that started this screen for a result that the group
				// was left or closed.
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.group_list_layout:
			intent = new Intent(this, Group_MembersListAty.class);
			// The member list receives the whole serialized model, while the details screen below
			// receives only the id.
			intent.putExtra("GROUPMODEL", model);
			startActivity(intent);
			break;
		case R.id.group_details_layout:
			intent = new Intent(this, Group_DetailsAty.class);
			intent.putExtra("id", model.getId());
			startActivity(intent);
			break;
		case R.id.left_btn:
			finish();
			break;
			
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void dissolutionOfGroup() {
		boolean iso = hasTokenOverdue(1000131);
		if (!iso) {
			access_token = SettingUtils.getInstance(this).getValue(
					"access_token", "-1");
			// The token is read with a "-1" default; any value ending in "-1" is logged and no
			// request is sent.
			if (access_token.endsWith("-1")) {
				Log.e("wangxu", "get token error");
			} else {
				netWorkRequest.exitsGroup(1000131, access_token, model.getId());
			}
		}
	}
}
