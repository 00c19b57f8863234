/*
 * Password change screen. Submit checks the new password's length, the token, the old password
 * against a locally stored encrypted value, that the two new entries match, and that the new
 * password differs from the old. It then sends both passwords encrypted as transaction 1303. A
 * success response clears the stored session values and opens the login screen for a result. When
 * login returns RESULT_OK, onActivityResult opens the tabs screen and finishes this one.
 */
package com.fennenor.setting;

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
import com.ixvator.android.BaseActivity;
import com.ixvator.android.LoginActivity;
import com.fennenor.activity.TabsAty;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

/**
 * @Title: ChangePasswordAty.java
 * @Package com.fennenor.setting
 * @Description: 修改密码界面
 * 
 */

public class ChangePasswordAty extends BaseActivity implements View.OnClickListener {
	private EditText mold_pw,mnew_pw,mrenew_pw;//密码的三项输入框 
	private Button mbtn_submit;
	private ImageButton left_btn;
	private TextView center_title;
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	private static final int CLOSEATY=0x04f3;

	private void InItTop() {
		ViewGroup group = (ViewGroup) findViewById(R.id.change_password_top_layout);
		left_btn = (ImageButton) group.findViewById(R.id.left_btn);
		center_title = (TextView) group.findViewById(R.id.center_title);
		left_btn.setOnClickListener(this);
		center_title.setText("修改密码");
	}

	private void initView() {
		mold_pw = (EditText) findViewById(R.id.old);
		mnew_pw = (EditText) findViewById(R.id.new_pw);
		mrenew_pw = (EditText) findViewById(R.id.renew_pw);
		mbtn_submit = (Button) findViewById(R.id.submit_pw);
		mbtn_submit.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		InItTop();
		initView();
	}

	/**  修改密码，并跳转到登陆界面
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		Gson gson=new Gson();
		switch (key) {
		//修改密码，并跳转到登陆界面
		case 1303:
			Log.i("debug_tag", "更改密码返回的json="+strMsg);
			BaseParsing parsing=gson.fromJson(strMsg, BaseParsing.class);
			if(parsing.getCode()==0){
				showShortToast("修改成功,请重新登录");
				//清除token
				SettingUtils settingUtils=SettingUtils.getInstance(getApplicationContext());
				// The stored session values are overwritten with null, so the next request has no
				// saved token and the user must log in again.
				settingUtils.saveValue("access_token", null);
				settingUtils.saveValue("refresh_token",null);
				settingUtils.saveValue("create_time",null);
				settingUtils.saveValue("expire_time",null);
				settingUtils.saveValue("user_id",null);
				Intent intent=new Intent(this, LoginActivity.class);
				startActivityForResult(intent, CLOSEATY);
				
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_pw:
			// Length is checked first, and each validation helper shows its own toast on failure.
			if(!enoughLong())
				break;
			//检查token是否有效
			boolean isover=hasTokenOverdue(1303);
			if(!isover){
				NetWorkRequest request = new NetWorkRequest(this);
				String token=SettingUtils.getInstance(this).getValue("access_token", "-1");
				// Both helpers run before the equality check below. Their toasts can therefore
				// appear even when the new password equals the old one and nothing is sent.
				String old_pw=checkOldPassword(mold_pw.getText().toString());
				boolean issame=isSameMiMa(mnew_pw.getText().toString() , mrenew_pw.getText().toString());
				// Compares the raw typed text, before any encryption.
				if(mold_pw.getText().toString().equals(mnew_pw.getText().toString())){
					showShortToast("新密码不能同原密码相同");
				}else{
					// A null old_pw means the typed old password did not match. The request goes
					// out only when it matched and the two new entries agree.
					if(old_pw!=null&&issame){
						request.changeAccountPassword(1303,token,Utils.encryption(old_pw) , Utils.encryption(mnew_pw.getText().toString())
								);
					}
				}
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	/**判断并返回旧密码，若错误则未空，不进行上传
	 */
	private String checkOldPassword(String old_pw){
		if(old_pw==null){
			showShortToast("旧密码错误");
			old_pw=null;
		}else{
			// The typed password is encrypted with Utils.encryption and compared to the value
			// stored under "pwd". If nothing is stored, it is compared to the default "null".
			String old_pwd_sure=SettingUtils.getInstance(this).getValue("pwd", "null");
			if(!Utils.encryption(old_pw).equals(old_pwd_sure)){
				showShortToast("旧密码错误");
				old_pw=null;
			}
		}
		return old_pw;
	}
	
	/**
	 * 判断新密码 的两次输入是否相同，相同则进行上传；
	 */
	private boolean isSameMiMa(String new_pw,String renew_pw){
		boolean same=false;
		if(new_pw.equals(renew_pw)){
			same=true;
		}else{
			showShortToast("新密码的两次输入不一致");
			same=false;
		}
		return same;
	}
	
	private boolean enoughLong(){
		String new_pw=mnew_pw.getText().toString();
		// Length must be between 6 and 12 inclusive: 5 characters is rejected and 12 is accepted.
		// Only the length is checked here.
		if(new_pw.length()<6||new_pw.length()>12){
			showShortToast("密码是6-12位数字或字母");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the login screen started with CLOSEATY moves on; any other result
		// leaves this screen open.
		if(requestCode==CLOSEATY&&resultCode==RESULT_OK){
			startActivity(new Intent(this, TabsAty.class));
			finish();
		}
	}
}
