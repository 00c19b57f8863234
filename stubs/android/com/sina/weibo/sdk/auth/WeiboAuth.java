// Stand-in for the Sina Weibo SDK's WeiboAuth: no network, authorises as a user who accepts would, with a token made on the spot
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String t = UUID.randomUUID().toString().replace("-", "");
				Bundle b = new Bundle();
				b.putString("access_token", t);
				b.putString("expires_in", "2592000");
				b.putString("uid", String.valueOf(t.hashCode() & Integer.MAX_VALUE));
				listener.onComplete(b);
			}
		});
	}
}
