package com.fennenor.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/** 百度定位: 同一页面的LocationUtil共用一个LocationClient, 每个监听都收到位置 */
public class LocationUtil {
	private static Context sContext;
	private static LocationClient sClient;
	private LocationClient client;

	public LocationUtil(Context context, BDLocationListener listener) {
		// A new client is made only when the context changes. Instances built from the same
		// context share one client, so stopLocation() on one stops all of them.
		if (context != sContext) {
			sContext = context;
			sClient = new LocationClient(context);
		}
		client = sClient;
		client.registerLocationListener(listener);
	}

	public void startLocation() {
		client.start();
	}

	public void stopLocation() {
		client.stop();
	}

	// "经度,纬度"
	public String getLaAndLo(BDLocation location) {
		return location.getLongitude() + "," + location.getLatitude();
	}
}
