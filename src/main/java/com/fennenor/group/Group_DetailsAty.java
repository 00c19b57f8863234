/*
 * Shows one group's details, fetched from the server by the group id passed in the intent extra
 * "id". onCreate binds the views and sends request 1000125. apiOnSuccess then fills the views from
 * the parsed response and wires one of two buttons by comparing the stored user id with the group
 * creator's id. The creator gets an edit button that opens GroupEdtAty for result 9678, and
 * onActivityResult writes the returned name, description and photo back into both the views and
 * the shared model.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.GroupDetailsModel;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.GroupDetailsParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.SmartImageRoundCornerView;

public class Group_DetailsAty extends BaseActivity implements OnClickListener {

	private ImageButton left_btn , edit_btn;
	private TextView center_title;

	private TextView mgroup_name, mneighbor_name, mcategory, mdetails_description;
	private SmartImageRoundCornerView mpic;
	private Button mbtn_submit;

	private Intent intent;

	private String access_token;
	// Gson
	private Gson gson = new Gson();
	/**
	 * Replaced by the parsed details in apiOnSuccess and later updated by onActivityResult. The
	 * click listeners read it only when clicked, so they always see the latest edits.
	 */
	private GroupDetailsModel model = new GroupDetailsModel();
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	/**
	 * Group id taken from the launching intent; getStringExtra returns null when the extra is
	 * absent, and that null is then sent with the request.
	 */
	private String id;

	private void InItTop() {
		ViewGroup tabView = (ViewGroup) findViewById(R.id.group_details_top_layout);
		left_btn = (ImageButton) tabView.findViewById(R.id.left_btn);
		center_title = (TextView) tabView.findViewById(R.id.center_title);

		edit_btn = (ImageButton) tabView.findViewById(R.id.right_btn);
		edit_btn.setVisibility(View.VISIBLE);

		edit_btn.setImageResource(R.drawable.edit_icon);
		left_btn.setOnClickListener(this);
		edit_btn.setOnClickListener(this);

		center_title.setText("群组详情");
	}

	private void initView() {
		mbtn_submit = (Button) findViewById(R.id.submit);
		mpic = (SmartImageRoundCornerView) findViewById(R.id.flag);
		mgroup_name = (TextView) findViewById(R.id.group_name);
		mneighbor_name = (TextView) findViewById(R.id.user_num);
		mcategory = (TextView) findViewById(R.id.neighbor);
		mdetails_description = (TextView) findViewById(R.id.details_description);

		mbtn_submit.setOnClickListener(this);

		try {
			id = this.getIntent().getStringExtra("id");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored user id, with a null default, that apiOnSuccess compares with the creator id to
		// decide which button to show.
		uid = SettingUtils.getInstance(this).getValue(
				"user_id", null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details);

		// The top bar and views must be bound and id read before getMessage sends the request
		// whose response fills those views.
		InItTop();
		initView();
		getMessage();

	}

	private String uid;

	@Override
	public void apiOnSuccess(int code, String result) {
		super.apiOnSuccess(code, result);

		// Parsed for every response, but only the 1000134 branch reads its code.
		BaseParsing parsing = gson.fromJson(result, BaseParsing.class);

		switch (code) {
		case 1000125:
		{ Log.e("anshuai", "群组详情JSON=" + result);
			try {
				GroupDetailsParsing detailsparsing = gson.fromJson(result,
						GroupDetailsParsing.class);
				model = detailsparsing.getData();
				// A missing neighbor area id is treated as unusable details: nothing is filled in
				// and the submit button is made unclickable.
				if (model.getNeighbor_area_id() != null) {
					mpic.setImageUrl(model.getFlag());
					mgroup_name.setText(model.getName());
					// The tag id string is turned into an int for Utils.getTagName, for example
					// "3" becomes 3; when Utils.IsNull reports it empty, the category view keeps
					// its text.
					if (!Utils.IsNull(model.getTag_id()))
						mcategory.setText(Utils.getTagName(Integer.parseInt(model.getTag_id())));
					mneighbor_name.setText(model.getNeigbor_name());
					mdetails_description.setText(model.getDescribe());

					// The two ifs test opposite conditions, so for a non-null uid exactly one
					// runs: the creator sees only the edit button, and anyone else sees only the
					// submit button.
					if (uid.equals(model.getCreate_user_id())) {
						mbtn_submit.setVisibility(View.GONE);
						edit_btn.setVisibility(View.VISIBLE);
						// Replaces the listener set in InItTop, whose onClick has no case for this
						// button, so editing only works once the details have loaded.
						edit_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								intent = new Intent(Group_DetailsAty.this,
										GroupEdtAty.class);
								intent.putExtra("tag_id", model.getTag_id());
								intent.putExtra("name", model.getName());
								intent.putExtra("Describe",
										model.getDescribe());
								intent.putExtra("Neigbor_name",
										model.getNeigbor_name());
								intent.putExtra("Flag", model.getFlag());
								intent.putExtra("id", model.getId());
								// The request code 9678 must match the check in onActivityResult,
								// or the edited values are never applied.
								Group_DetailsAty.this.startActivityForResult(
										intent, 9678);

							}
						});
					}

					if (!uid.equals(model.getCreate_user_id())) {
						mbtn_submit.setVisibility(View.VISIBLE);
						edit_btn.setVisibility(View.GONE);
						// Overrides the Activity-wide listener from initView; it opens the
						// creator's neighbor profile by user id.
						mbtn_submit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent(Group_DetailsAty.this,
										NeighborCommDetailsAty.class);
								intent.putExtra("user_id",
										model.getCreate_user_id());
								Log.e("anshuai", model.getCreate_user_id()
										+ "用户ID");
								startActivity(intent);
							}
						});
					}

				} else {
					mbtn_submit.setClickable(false);
				}

			} catch (NullPointerException e) {
				Log.e("error", e.toString());
			} catch (JsonParseException e1) {
				Log.e("error", e1.toString());
			}
		}		
			break;

		// Response to request 1000134: on server code 0 it shows a toast and closes the screen;
		// any other code is ignored.
		case 1000134:
			Log.i("chenjie", result);
			if (parsing.getCode() == 0) {
				showShortToast("已修改");
				finish();
			}
			break;
		}
	}

	private void getMessage() {
		// The request is sent only when hasTokenOverdue returns false; the stored token defaults
		// to "-1" when none is saved.
		boolean iso = hasTokenOverdue(1000125);
		if (!iso) {
			access_token = SettingUtils.getInstance(this).getValue(
					"access_token", "-1");
			netWorkRequest.obtainGroupMessage(1000125, access_token, id);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left_btn:
			finish();
			break;

		}
	}

	private void updateGroupInfo() {
		// Follows the same token check as getMessage but uses code 1000134, so its response lands
		// in the other branch of apiOnSuccess.
		boolean iso = hasTokenOverdue(1000134);
		if (!iso) {
			access_token = SettingUtils.getInstance(this).getValue(
					"access_token", "-1");
			netWorkRequest.obtainGroupMessage(1000134, access_token, id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改后回调
		if (requestCode == 9678 && resultCode == RESULT_OK) {
			mgroup_name.setText(data.getStringExtra("title"));
			mdetails_description.setText(data.getStringExtra("del"));
			model.setName(data.getStringExtra("title"));
			model.setDescribe(data.getStringExtra("del"));
			String photo = data.getStringExtra("photo");
			// The flag is replaced only when a non-empty photo comes back, so an edit without a
			// new picture keeps the old one.
			if (photo != null && !Utils.IsNull(photo)) {
				model.setFlag(photo);
				mpic.setImageUrl(photo);
			}
		}
	}
}
