/*
 * Runs the first registration step. The user enters a phone number and requests a verification
 * code under key 12001, then submits the code for checking under key 12002. A passing check opens
 * RegiseredTwoActivity with the phone number and closes this screen. After a code request the
 * button is disabled and a background thread counts down from 60, posting each tick to a
 * main-thread Handler that updates the button text and re-enables the button at the end.
 * apiOnSuccess also has a branch for key 1003 that stores the token fields and calls
 * clientUtil.regist.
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
import com.fennenor.parsing.BaseParsing;
import com.fennenor.parsing.RegiseredParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

public class RegiseredActivity extends BaseActivity implements
		View.OnClickListener {

	private  ImageButton left_btn;
	private TextView center_title;
	
	private Button mbtn_getCode;
	private Button mbtn_joinJinLin;
	private EditText medt_phone,medt_VerificationCode;
	
	/**
	 * Countdown state shared by two sides: the timer thread decrements it, and the handler puts it
	 * back to 60 after the final message.
	 */
	private int seconds = 60;
	/**
	 * Set only in checkToPhoneRegistered and reused by the code check and the step-two intent;
	 * until a code is requested it is null.
	 */
	private String phone;
	private Button registered;
	private ImageButton btn_forget_pas;
	private Button terms, login;
	private EditText email, password;
	private NetWorkRequest netWorkRequest = new NetWorkRequest(this);
	private Gson gson = new Gson();
	private ClientUtil clientUtil = new ClientUtil();
	private ViewGroup mInclude;
	
	private void InItTop() {
		mInclude = (ViewGroup) findViewById(R.id.regisered_top_layout);
		left_btn = (ImageButton) mInclude.findViewById(R.id.left_btn);
		center_title = (TextView) mInclude.findViewById(R.id.center_title);
		center_title.setText("注册(1/2)");
		left_btn.setOnClickListener(this);
		
	}
	
	private void initView() {
		medt_phone=(EditText) findViewById(R.id.editText1);
		medt_VerificationCode=(EditText) findViewById(R.id.editText2);
		mbtn_getCode=(Button) findViewById(R.id.verification_code);
		mbtn_joinJinLin=(Button) findViewById(R.id.button1);
		
		mbtn_getCode.setOnClickListener(this);
		mbtn_joinJinLin.setOnClickListener(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_registered_one);
		InItTop();
		initView();
	}
	
	/**
	 * Binds login-form views and sets ClientUtil's Loginhandler: message 1 shows the success
	 * string and finishes, and message 2 shows the failure string.
	 */
	private void init() {
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		// 注册，登录，忘记密码
		registered = (Button) findViewById(R.id.registered);
		terms = (Button) findViewById(R.id.terms);// 服务条款
		login = (Button) findViewById(R.id.login);
		btn_forget_pas = (ImageButton) findViewById(R.id.btn_forget_pas);
		clientUtil.Loginhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					showShortToast(getResources()
							.getString(R.string.regisered_succes));
					finish();
					break;
				case 2:
					showShortToast(getResources()
							.getString(R.string.regisered_f));
					break;
				}
			}
		};
	}
	
	// 获取验证码
		private void checkToPhoneRegistered() {
			phone=medt_phone.getText().toString();
			if(Utils.IsNull(phone)){
				showShortToast("手机号不能为空");
				return;
			}
			// An empty number and a number that fails the mobile check both stop here, before any
			// request.
			if(Utils.isMobileNO(phone)==false){
					showShortToast("手机号格式不对");
					return;
			}else{				
				// Sending the request, disabling the button and starting the countdown happen
				// together, so whatever the server replies, the button stays disabled until the
				// 1011 message re-enables it.
				netWorkRequest.obtainPhoneRegistrationVerificationCode(12001, phone);
				mbtn_getCode.setEnabled(false);
				startSend();
			}
		}

		// 验证验证码是否正确
		private void checkToMessageRegistered() {
			String Verification = medt_VerificationCode.getText().toString();
			if(Utils.IsNull(Verification)){
				showShortToast("验证码不能为空");
				return;
			}
			// Only emptiness is checked here; whether the code is right is decided by the server's
			// 12002 reply.
			netWorkRequest.validation_Message_Legal(12002 ,phone, Verification);
		}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.verification_code:
			checkToPhoneRegistered();
			break;
		case R.id.button1:
			checkToMessageRegistered();
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Runs on the main thread. Message 1010 writes the seconds field (not arg1) into the button
	 * text. Message 1011 re-enables the button with resend text and restores seconds to 60 for the
	 * next request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				mbtn_getCode.setText("(" + seconds + ")");
				break;
			case 1011:
				mbtn_getCode.setEnabled(true);
				mbtn_getCode.setText("重新发送");
				seconds=60;
				break;
			}
		}

	};

	/**
	 * Each loop waits one second, posts a 1010 message and then decrements. Starting from 60, this
	 * posts for values 60 down to 1 over about sixty seconds, followed by one 1011 message.
	 */
	private void startSend() {
		// 开启子线程，每隔一秒修改倒计时
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (seconds > 0) {
						// The synchronized block is needed because wait requires the monitor to be
						// held; wait(1000) on the Runnable is used only as a one-second pause.
						synchronized (this) {
							this.wait(1000);
						}
						Message msg = Message.obtain();
						msg.what = 1010;
						msg.arg1 = seconds;
						handler.sendMessage(msg);
						seconds--;
					}
					Message msg = Message.obtain();
					msg.what = 1011;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
	}
	
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		BaseParsing baseParsing;
		switch (key) {
		case 12002:
			Log.i("info", strMsg);
			baseParsing=gson.fromJson(strMsg, BaseParsing.class);
			// Code 0 passes the phone to step two and closes this screen, 103 asks the user to
			// request a code first, and any other code shows nothing.
			if(baseParsing.getCode()==0){
				showShortToast("通过认证");
				Intent mIntent=new Intent(this, RegiseredTwoActivity.class);
				mIntent.putExtra("phone", phone);
				startActivity(mIntent);
				finish();
			}
			if(baseParsing.getCode()==103){
				showShortToast("请先获取验证码");
			}
			break;
		case 12001:
			Log.i("info", strMsg);
			baseParsing=gson.fromJson(strMsg, BaseParsing.class);
			// On code 0 the phone field is locked against edits after the code is sent; other
			// codes show no message, and the countdown keeps running.
			if(baseParsing.getCode()==0){
				medt_phone.setEnabled(false);
				showShortToast("已把验证码发到您的手机");
				
			}
			break;
		// Saves the returned token fields under the same settings keys as the login screen, then
		// calls clientUtil.regist with the user id and the password field's text. A missing data
		// object or malformed JSON is only logged.
		case 1003:// 注册
			if (strMsg != null) {
				try {
					// Gson 把JSON转换成实体类进行解析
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
					clientUtil.regist(tokenModel.getUser_id(), password
							.getText().toString());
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


}
