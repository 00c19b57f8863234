// Stand-in for andbase's AbHttpItem: the callback a pull-to-refresh list runs
package com.ab.net;

public class AbHttpItem {
	public AbHttpCallback callback;
}
