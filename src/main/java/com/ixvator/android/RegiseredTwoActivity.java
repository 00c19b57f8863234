/*
 * Runs the second registration step. It takes the verified phone number from the "phone" extra,
 * checks that the two password entries match, and sends an account-creation request under key
 * 12003 with the password encrypted. On a code-0 reply it stores the token fields and the
 * encrypted password, then calls clientUtil.regist with values derived from the user id. Messages
 * sent to the ClientUtil's Loginhandler decide the next step: 1 opens Person_homePageFirst_RegAty
 * with the phone, and anything else shows a failure toast.
 */
package com.ixvator.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.welvelix.client.ClientUtil;
import com.fennenor.model.TokenModel;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.RegiseredParsing;
import com.fennenor.personinfo.Person_homePageFirst_RegAty;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

public class RegiseredTwoActivity extends BaseActivity implements
		View.OnClickListener {

	private String phone;
	
	private  ImageButton left_btn;
	private TextView center_title;
	private Button mbtn_join;
	private TextView mtv_phone;
	private EditText medt_first,medt_again;
	/**
	 * Holds the second entry; validationPw sets it, and apiOnSuccess reads it again to store the
	 * encrypted pwd.
	 */
	private String password;
	
	private ClientUtil clientUtil = new ClientUtil();
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	private Gson gson = new Gson();
	
	private void InItTop() {
		ViewGroup include = (ViewGroup) findViewById(R.id.regisered_top_layout);
		left_btn = (ImageButton) include.findViewById(R.id.left_btn);
		center_title = (TextView) include.findViewById(R.id.center_title);
		center_title.setText("注册(2/2)");
		left_btn.setOnClickListener(this);
	}

	private void initView() {
		mbtn_join=(Button) findViewById(R.id.button1);
		mbtn_join.setOnClickListener(this);
		mtv_phone=(TextView) findViewById(R.id.tv_huo);
		Intent intent=getIntent();
		// The phone comes only from the launching intent; it is shown on screen and later sent
		// with the creation request.
		phone=intent.getStringExtra("phone");		
		mtv_phone.setText(phone);
		medt_first=(EditText) findViewById(R.id.editText2);
		medt_again=(EditText) findViewById(R.id.editText3);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_registered_two);
		InItTop();
		initView();
		// Set after initView because the message-1 branch passes on the phone field that initView
		// fills in.
		clientUtil.Loginhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					Intent homePageFirst = new Intent(
							RegiseredTwoActivity.this,
							Person_homePageFirst_RegAty.class);
					homePageFirst.putExtra("phone", phone);
					startActivity(homePageFirst);
					finish();
				} else {
					showShortToast(getResources().getString(R.string.regisered_f));
				}
			}
		};
	}

	

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Log.e("anshuai","注册Json");
		switch (key) {
		case 12003:
			if (strMsg != null) {
				try {
					// Gson 把JSON转换成实体类进行解析
					RegiseredParsing regiseredParsing = gson.fromJson(strMsg,
							RegiseredParsing.class);
					TokenModel tokenModel = regiseredParsing.getData();
					// tokenModel is taken before the code check, and any non-zero code is shown as
					// an account-already-exists toast.
					if(regiseredParsing.getCode()==0){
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
						SettingUtils.getInstance(this).saveValue("pwd", Utils.encryption(password));
						// 根据id注册聊天
						clientUtil.regist(Utils.opAccount(tokenModel.getUser_id()),
								Utils.opPsw(tokenModel.getUser_id()));
						showShortToast("注册成功");
					}else{
						showShortToast("帐号已存在");
					}
				} catch (NullPointerException e) {
					Log.e("anshuai", e.toString());
				} catch (JsonParseException e) {
					Log.e("anshuai", e.toString());
				}
			}
			break;
		default:
			break;
		}
		// The base class's apiOnSuccess runs after the key switch, for every key.
		super.apiOnSuccess(key, strMsg);
	}
	
	private void validationPw(){
		String first=medt_first.getText().toString();
		password=medt_again.getText().toString();
		// The empty-password message shows only when both entries are empty. If only the first is
		// empty, the length check below catches it; if only the second is empty, the match check
		// fails.
		if(Utils.IsNull(first) && Utils.IsNull(password)){
			showShortToast(getResources().getString(R.string.password_is_empty));
		}
		else if(first.length()<6){
			showShortToast(getResources().getString(R.string.password_not_long));
		}
		else if(!first.equals(password)){
			showShortToast("两次输入的密码不一样");
		}else{
			// Sends the phone, the encrypted password and fixed locale and region arguments under
			// key 12003, which apiOnSuccess matches.
			netWorkRequest.createAccount(12003, phone, Utils.encryption(password),"zh-Hans", "3", "CN");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.button1:
			validationPw();
			break;
		default:
			break;
		}
	}
}
