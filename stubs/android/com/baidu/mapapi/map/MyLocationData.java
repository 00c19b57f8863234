// Stand-in for the Baidu Map SDK's MyLocationData: where the "my location" dot is
package com.baidu.mapapi.map;

public final class MyLocationData {
	float accuracy, direction;
	double latitude, longitude;

	public static class Builder {
		private final MyLocationData d = new MyLocationData();

		public Builder accuracy(float a) {
			d.accuracy = a;
			return this;
		}

		public Builder direction(float dir) {
			d.direction = dir;
			return this;
		}

		public Builder latitude(double lat) {
			d.latitude = lat;
			return this;
		}

		public Builder longitude(double lng) {
			d.longitude = lng;
			return this;
		}

		public MyLocationData build() {
			return d;
		}
	}
}
