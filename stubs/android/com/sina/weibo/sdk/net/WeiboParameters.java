// Stand-in for the Sina Weibo SDK's WeiboParameters: the fields of a request
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	public void put(String key, Bitmap value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
