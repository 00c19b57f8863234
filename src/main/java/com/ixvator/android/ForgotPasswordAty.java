/*
 * First step of password recovery: the user types a phone number, asks for an SMS code through
 * NetWorkRequest, then passes number and code to ResetPasswordAty, which is started for a result.
 * The code request's reply arrives in apiOnSuccess, which locks the phone field once the server
 * accepts it. When the reset screen returns result code 1209, onActivityResult closes this screen
 * as well, so the whole flow ends together.
 */
package com.ixvator.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.util.Utils;

/** 忘记密码: 手机号 -> 短信验证码 -> 重置密码 */
public class ForgotPasswordAty extends BaseActivity implements View.OnClickListener {
	private EditText medt_phone, medt_code;
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_registered_one);
		ViewGroup top = (ViewGroup) findViewById(R.id.regisered_top_layout);
		((TextView) top.findViewById(R.id.center_title)).setText("忘记密码");
		top.findViewById(R.id.left_btn).setOnClickListener(this);
		medt_phone = (EditText) findViewById(R.id.editText1);
		medt_code = (EditText) findViewById(R.id.editText2);
		findViewById(R.id.verification_code).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.verification_code:
			// The number is checked locally first; an invalid one only shows a toast, and no
			// request is sent.
			if (!Utils.isMobileNO(medt_phone.getText().toString()))
				showShortToast("手机号格式不对");
			else
				netWorkRequest.obtainPhoneRegistrationVerificationCode(12001, medt_phone.getText().toString());
			break;
		case R.id.button1:
			// Only emptiness is checked here. The code itself is not verified on this screen; it
			// is forwarded with the phone number.
			if (Utils.IsNull(medt_code.getText().toString())) {
				showShortToast("验证码不能为空");
				break;
			}
			Intent intent = new Intent(this, ResetPasswordAty.class);
			intent.putExtra("phone", medt_phone.getText().toString());
			intent.putExtra("code", medt_code.getText().toString());
			startActivityForResult(intent, 1209);
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		// A BaseParsing code of 0 counts as sent. Disabling the phone field keeps the number that
		// received the code from being edited before button1 forwards it.
		if (new Gson().fromJson(strMsg, BaseParsing.class).getCode() == 0) {
			medt_phone.setEnabled(false);
			showShortToast("已把验证码发到您的手机");
		} else {
			showShortToast("获取验证码失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1209)
			finish();
	}
}
