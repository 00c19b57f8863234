// Stand-in for the Baidu Location SDK's BDLocation: a located place
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;
	float radius;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Stays 0 here, as nothing sets radius; the Baidu SDK reports the fix's accuracy radius.
	 */
	public float getRadius() {
		return radius;
	}
}
