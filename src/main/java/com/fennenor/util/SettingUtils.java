package com.fennenor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.welvelix.client.XXApp;

/** 设置存取 (SharedPreferences) 及新浪微博token的保存 */
public class SettingUtils {

	// 屏幕可能在attach之前调用, 所以统一用Application的上下文
	public static SettingUtils getInstance(Context context) {
		// Holds no state: every instance reads the same file, so instances are interchangeable.
		return new SettingUtils();
	}

	private static SharedPreferences sp() {
		// All settings and the weibo token share this one preferences file.
		return XXApp.getInstance().getSharedPreferences("jinlin", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public void saveValue(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		// Missing keys read as an empty uid and token with expiry 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(sp().getString("weibo_uid", ""));
		token.setToken(sp().getString("weibo_token", ""));
		token.setExpiresTime(sp().getLong("weibo_expires", 0));
		return token;
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// All three keys go in one edit; commit() writes synchronously.
		sp().edit().putString("weibo_uid", token.getUid()).putString("weibo_token", token.getToken())
				.putLong("weibo_expires", token.getExpiresTime()).commit();
	}

	public static void clear(Context context) {
		sp().edit().remove("weibo_uid").remove("weibo_token").remove("weibo_expires").commit();
	}
}
