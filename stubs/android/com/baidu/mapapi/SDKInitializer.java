// Stand-in for the Baidu Map SDK's SDKInitializer: the stand-in map needs no setup
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing here; the Baidu Map SDK needs this call before any MapView is created.
	 */
	public static void initialize(Context context) {
	}
}
