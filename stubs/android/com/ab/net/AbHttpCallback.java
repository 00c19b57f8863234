// Stand-in for andbase's AbHttpCallback: get() fetches, update() shows
package com.ab.net;

public interface AbHttpCallback {
	void get();

	void update();
}
