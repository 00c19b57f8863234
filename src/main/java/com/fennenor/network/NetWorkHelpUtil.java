package com.fennenor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelpUtil {
	private static NetWorkHelpUtil instance = new NetWorkHelpUtil();

	public static NetWorkHelpUtil getInstance() {
		return instance;
	}

	// 是否有可用网络
	public boolean hasNetWork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
