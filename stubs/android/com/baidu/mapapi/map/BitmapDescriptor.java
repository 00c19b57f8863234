// Stand-in for the Baidu Map SDK's BitmapDescriptor: a drawable resource id
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int res;

	BitmapDescriptor(int res) {
		this.res = res;
	}
}
