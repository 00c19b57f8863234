// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: no network, answers a status upload from its own parameters on the main thread
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsyncWeiboRunner {
	public static WeiboParameters last;// 最近一次发出的参数（测试用）
	private static long id = System.currentTimeMillis();

	public static void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		last = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Object t = params.get("access_token");
				// 有效令牌只能是 WeiboAuth 生成的 32 位十六进制串
				if (t == null || !t.toString().matches("[0-9a-f]{32}")) {
					listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":" + JSONObject.quote(url) + "}"));
				} else {
					listener.onComplete("{\"created_at\":" + JSONObject.quote(new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
							+ ",\"id\":" + ++id + ",\"text\":" + JSONObject.quote((String) params.get("status")) + "}");
				}
			}
		});
	}
}
