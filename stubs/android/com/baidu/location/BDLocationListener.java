// Stand-in for the Baidu Location SDK's BDLocationListener (v4 shape)
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
