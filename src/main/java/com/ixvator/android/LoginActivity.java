/*
 * Runs the login screen. It checks the account field (a mobile number or an email) and the
 * password, then sends a login request under key 1001 with the password encrypted. The network
 * layer calls back through the APICallBack methods, which branch on that key. On a code-0 reply
 * the token fields and the encrypted password go into settings, then TabsAty opens and this screen
 * closes. Other buttons open password recovery, registration or the service terms; the back key
 * and the top-left button both finish with RESULT_OK.
 */
package com.ixvator.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.welvelix.client.ClientUtil;
import com.fennenor.activity.TabsAty;
import com.fennenor.model.TokenModel;
import com.fennenor.network.APICallBack;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.RegiseredParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

public class LoginActivity extends Activity implements View.OnClickListener,APICallBack {
	
	private  ImageButton left_btn;
	private TextView center_title;

	private Button terms;
	private Button mbtn_login;
	private ImageButton btn_forget_pas;
	private Button mbtn_Registered;
	/**
	 * Request code passed when the forgot-password screen is launched for a result.
	 */
	private final static int CLOSEATY = 12345;
	private EditText email, password;
	/**
	 * Built with this activity as its callback, so replies to requests sent through it arrive at
	 * apiOnSuccess and apiOnFailure here.
	 */
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	private Gson gson = new Gson();
	ClientUtil clientUtil = new ClientUtil();
	
	/**
	 * Binds the included title bar, sends its left button to the shared onClick, and sets a fixed
	 * title text.
	 */
	private void InItTop() {
		ViewGroup mInclude = (ViewGroup) findViewById(R.id.login_top_layout);
		left_btn = (ImageButton) mInclude.findViewById(R.id.left_btn);
		center_title = (TextView) mInclude.findViewById(R.id.center_title);
		left_btn.setOnClickListener(this);
		center_title.setText("加入近邻");
	}

	private void initView() {
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		btn_forget_pas=(ImageButton) findViewById(R.id.btn_forget_pas);
		mbtn_login=(Button) findViewById(R.id.login);
		mbtn_Registered=(Button) findViewById(R.id.new_userBtn);
		btn_forget_pas.setOnClickListener(this);
		mbtn_login.setOnClickListener(this);
		mbtn_Registered.setOnClickListener(this);
		terms = (Button) findViewById(R.id.terms);
		// The terms button has its own anonymous listener rather than a case in the shared onClick
		// switch.
		terms.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { startActivity(new Intent(LoginActivity.this, com.fennenor.setting.ServiceTermAty.class)); } });

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before InItTop and initView, since both look up views in it.
		setContentView(R.layout.activity_login_new);
		InItTop();
		initView();
		
	}

	/**
	 * Each failed check shows a toast and returns before any request: empty account, empty
	 * password, an account that is neither an email nor a mobile number, then a password shorter
	 * than six characters. For example, a valid email with a 5-character password stops at the
	 * length check.
	 */
	private void toRedayLogin() {
		String UserName = email.getText().toString();
		String Password = password.getText().toString();
		if (Utils.IsNull(UserName)) {
			Toast.makeText(this, "手机/邮箱不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.IsNull(Password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.IsEmail(UserName) && !Utils.isMobileNO(UserName)) {
			Toast.makeText(this, "用户名请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isMobileNO(UserName) || Utils.IsEmail(UserName)) {
			if (Password.length() < 6) {
				Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the encrypted password is sent, and key 1001 is what apiOnSuccess matches to
			// handle the reply.
			netWorkRequest.toLogin(1001, UserName, Utils.encryption(Password));
		}
	}

	@Override
	public void onClick(View v) {
		// All clicks from the title bar and the form come through here, and ids without a case are
		// ignored.
		switch (v.getId()) {
		case R.id.btn_forget_pas:
			Intent mintent = new Intent(this, ForgotPasswordAty.class);
			startActivityForResult(mintent, CLOSEATY);
			break;
		case R.id.login:
			toRedayLogin();
			break;
		case R.id.new_userBtn:
			Intent intent = new Intent(this, RegiseredActivity.class);
			startActivity(intent);
			break;
		case R.id.left_btn:
			// RESULT_OK is set before finishing, the same as the back-key path in onKeyDown.
			this.setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		// Only key 1001 is handled, and a null body is skipped without any message.
		switch (key) {
		case 1001:
			Log.e("anshuai", "登录JSON");
			if (strMsg != null) {
				try {
					// 用Gson 把JSON转换成实体类进行解析
					RegiseredParsing regiseredParsing = gson.fromJson(strMsg,
							RegiseredParsing.class);
					// Code 0 means success; 102 and 120 each get a specific toast, and every other
					// code gets a generic wrong-credentials toast.
					if(regiseredParsing.getCode()==0){
						// 成功逻辑
						TokenModel tokenModel = regiseredParsing.getData();
						// Each token field is saved under a fixed settings key; ResetPasswordAty
						// reads access_token back under the same name.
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
						// The stored pwd is read from the password field when the reply arrives
						// and is encrypted the same way as in the login request.
						SettingUtils.getInstance(this).saveValue("pwd",
								Utils.encryption(password.getText().toString()));
						Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();	
						startActivity(new Intent(LoginActivity.this,TabsAty.class));
						// Finishing takes the login screen off the back stack, so pressing back
						// from the tabs screen does not return here.
						finish();
					}
					else if(regiseredParsing.getCode()==102){
						Toast.makeText(this, "密码错误!", Toast.LENGTH_SHORT).show();	
					}
					else if(regiseredParsing.getCode()==120){
						Toast.makeText(this, "该手机号没有注册!", Toast.LENGTH_SHORT).show();	
					}
					else{
						Toast.makeText(this, "用户名或密码错误!", Toast.LENGTH_SHORT).show();	
					}
				} catch (NullPointerException e) {
					Log.e("wangxu", e.toString());
				} catch (JsonParseException e) {
					Log.e("wangxu", e.toString());
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void apiOnFailure(int key, String strMsg) {
		// Every failure, whatever its key, gives the same network-problem toast.
		Toast.makeText(this, "网络有问题", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is consumed; repeats from a held key go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg, int rkey) {
		
	}


}
