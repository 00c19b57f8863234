// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: token, uid and expiry time (ms)
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token = "", uid;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle b) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.token = b.getString("access_token", "");
		t.uid = b.getString("uid");
		t.expiresTime = System.currentTimeMillis() + Long.parseLong(b.getString("expires_in", "0")) * 1000;
		return t;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
