/*
 * The base Activity for the app's screens, providing toasts, a reusable blocking progress dialog,
 * an empty-state message over the content, and a token expiry check with refresh. The default
 * APICallBack methods only release the progress dialog, so a subclass that overrides them should
 * call super or release it itself. Call hasTokenOverdue before an authenticated request. false
 * means go ahead. true means login was opened or a refresh is running, and the outcome arrives
 * through the three-argument apiOnSuccess or through apiOnFailure.
 */
package com.ixvator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.model.TokenModel;
import com.fennenor.network.APICallBack;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.RegiseredParsing;
import com.fennenor.util.SettingUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 所有页面的基类: 提示, 锁屏, token检查与刷新 */
public class BaseActivity extends Activity implements APICallBack {
	/**
	 * The key passed to refreshToken for the refresh request.
	 */
	public static final int REFRESH_TOKEN = 1000;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ProgressDialog progressDialog;
	private TextView emptyMsg;

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void lockScreen(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so the back key cannot dismiss it; only releaseScreen closes it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void releaseScreen() {
		// Does nothing if the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void showEmptyDataMsg(String msg) {
		if (emptyMsg == null) {
			emptyMsg = new TextView(this);
			emptyMsg.setGravity(Gravity.CENTER);
			((ViewGroup) findViewById(android.R.id.content)).addView(emptyMsg);
		}
		emptyMsg.setText(msg);
		emptyMsg.setVisibility(View.VISIBLE);
	}

	public void dismissEmptyDataMsg() {
		if (emptyMsg != null)
			emptyMsg.setVisibility(View.GONE);
	}

	public void showDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
	}

	// token过期(提前12小时)返回true: 有refresh_token时刷新, 成功后回调apiOnSuccess(REFRESH_TOKEN, json, key); 否则去登录
	public boolean hasTokenOverdue(final int key) {
		final SettingUtils settings = SettingUtils.getInstance(this);
		// expire_time is stored in seconds, converted to milliseconds, and moved 12 hours earlier.
		// For example, 1,000,000 s gives 1,000,000,000 - 43,200,000 = 956,800,000 ms. The "-1"
		// fallback gives a negative value, so it always counts as overdue.
		long expire = Long.parseLong(settings.getValue("expire_time", "-1")) * 1000 - 12 * 60 * 60 * 1000;
		if (System.currentTimeMillis() <= expire)
			return false;
		String refresh_token = settings.getValue("refresh_token", "-1");
		if (refresh_token.equals("-1")) {
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		}
		new NetWorkRequest(new APICallBack() {
			public void apiOnSuccess(int k, String strMsg) {
				releaseScreen();
				RegiseredParsing parsing = new Gson().fromJson(strMsg, RegiseredParsing.class);
				// A nonzero code sends the user to login instead of retrying.
				if (parsing.getCode() != 0) {
					startActivity(new Intent(BaseActivity.this, LoginActivity.class));
					return;
				}
				TokenModel token = parsing.getData();
				settings.saveValue("access_token", token.getToken());
				settings.saveValue("refresh_token", token.getRefresh_token());
				settings.saveValue("create_time", token.getCreate_time());
				settings.saveValue("expire_time", token.getExpire_time());
				// Passes the caller's original key as the third argument, so the subclass knows
				// which request to resend; k is the key this callback received.
				BaseActivity.this.apiOnSuccess(k, strMsg, key);
			}

			public void apiOnFailure(int k, String strMsg) {
				// Failures go to the activity's own handler, which by default releases the
				// progress dialog.
				BaseActivity.this.apiOnFailure(k, strMsg);
			}

			public void apiOnSuccess(int k, String strMsg, int request) {
			}
		}).refreshToken(REFRESH_TOKEN, refresh_token);
		// Returns true before the network replies, so the caller should hold back its request
		// until the callback fires.
		return true;
	}

	public void apiOnSuccess(int key, String strMsg) {
		releaseScreen();
	}

	public void apiOnFailure(int key, String strMsg) {
		releaseScreen();
	}

	public void apiOnSuccess(int key, String strMsg, int request) {
	}
}
