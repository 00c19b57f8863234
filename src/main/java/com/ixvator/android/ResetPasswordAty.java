/*
 * Finishes a phone-based password reset. It takes the phone and verification code from the
 * launching intent, checks the two new-password entries, and sends a reset request under key
 * 100812 with the password encrypted. A code-0 reply stores the returned token fields in settings,
 * sets result 1209 for the caller and finishes. Any other code shows a failure toast.
 */
package com.ixvator.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.fennenor.model.TokenModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.RegiseredParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

public class ResetPasswordAty extends BaseActivity implements View.OnClickListener {
	private  ImageButton left_btn;
	private TextView center_title;
	private Button mSubmit;// 提交
	private EditText medt_first, medt_again;

	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	private String token, phone, code;
	
	private String passWord;


	private void InItTop() {
		ViewGroup mRlTopBar = (ViewGroup) findViewById(R.id.reset_password_top_layout);
		left_btn = (ImageButton) mRlTopBar.findViewById(R.id.left_btn);
		center_title = (TextView) mRlTopBar.findViewById(R.id.center_title);
		left_btn.setOnClickListener(this);
		center_title.setText("重置密码");
	}

	private void initView() {
		Intent mIntent = getIntent();
		phone = mIntent.getStringExtra("phone");
		// The launching screen must supply both the phone and the code extras; they are sent
		// unchanged with the reset request.
		code =getIntent().getExtras().getString("code");
		mSubmit = (Button) findViewById(R.id.login);
		mSubmit.setOnClickListener(this);
		medt_first = (EditText) findViewById(R.id.editText1);
		medt_again = (EditText) findViewById(R.id.editText2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reset_password);
		InItTop();
		initView();
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Log.e("anshuai", "重置密码json");
		Gson gson = new Gson();
		BaseParsing baseParsing;
		// Here the base handler runs before the key switch, whereas RegiseredTwoActivity calls it
		// after.
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case 100812:
			
			// The body is parsed twice: first as BaseParsing to read the code, then as
			// RegiseredParsing to get the token data.
			baseParsing = gson.fromJson(strMsg, BaseParsing.class);
			if(baseParsing.getCode()==0){
				// 重置成功请重新登录
				showShortToast("密码重设成功,请登录");
				// 把TOKEN和用户名存起来				
				RegiseredParsing regiseredParsing = gson.fromJson(strMsg,
						RegiseredParsing.class);
				TokenModel tokenModel = regiseredParsing.getData();
				// 保存TOKEN
				SettingUtils.getInstance(this).saveValue(
						"access_token", tokenModel.getToken());
				SettingUtils.getInstance(this).saveValue(
						"refresh_token", tokenModel.getRefresh_token());
				SettingUtils.getInstance(this).saveValue("create_time",
						tokenModel.getCreate_time());
				SettingUtils.getInstance(this).saveValue("expire_time",
						tokenModel.getExpire_time());
				SettingUtils.getInstance(this).saveValue("user_id",
						tokenModel.getUser_id());
				// 1209 is the result code returned to whichever screen launched this one for a
				// result.
				setResult(1209);
				finish();
			}else{
				showShortToast("修改失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:// 提交
			validationPw();
			break;
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}

	}
	
	private void validationPw() {
		String psw=medt_first.getText().toString();
		passWord=medt_again.getText().toString();
		// The checks run in this order: both entries empty, first shorter than six, then mismatch.
		// For example, "abc123" and "abc124" pass the length check but fail the match.
		if(Utils.IsNull(psw) && Utils.IsNull(passWord)){
			showShortToast(getResources().getString(R.string.password_is_empty));
		}
		else if(psw.length()<6){
			showShortToast(getResources().getString(R.string.password_not_long));
		}
		else if(!psw.equals(passWord)){
			showShortToast("两次输入的密码不相同");
		}else{
			token = SettingUtils.getInstance(this).getValue("access_token", "-1");
			// The request sends the phone, the verification code and the encrypted second entry as
			// the new password.
			netWorkRequest.ResetPasswordByPhone(100812, phone, code, Utils.encryption(passWord));
		}
		
	}
}
