// Stand-in for the Baidu Map SDK's Marker: keeps the options it was added with
package com.baidu.mapapi.map;

public final class Marker {
	final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public int getZIndex() {
		return options.zIndex;
	}
}
