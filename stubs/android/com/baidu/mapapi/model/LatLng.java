// Stand-in for the Baidu Map SDK's LatLng: a latitude/longitude pair
package com.baidu.mapapi.model;

public final class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
