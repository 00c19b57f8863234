package com.fennenor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;

/** 设置 */
public class Setting_homePageAty extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_homepage);
		ViewGroup group = (ViewGroup) findViewById(R.id.setting_top_layout);
		((TextView) group.findViewById(R.id.center_title)).setText("设置");
		group.findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.setting_password).setOnClickListener(this);
		findViewById(R.id.setting_term).setOnClickListener(this);
		findViewById(R.id.setting_tags).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.setting_password:// 修改密码
			startActivity(new Intent(this, ChangePasswordAty.class));
			break;
		case R.id.setting_term:// 服务条款
			startActivity(new Intent(this, ServiceTermAty.class));
			break;
		case R.id.setting_tags:// 可选标签
			startActivity(new Intent(this, DisplayTagsAty.class));
			break;
		}
	}
}
