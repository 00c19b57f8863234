// Stand-in for the Baidu Location SDK's LocationClient: reports, on the main thread, the place named by the app's location_lat/location_lng strings
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			// Unlike the Baidu SDK, which locates the device, this stub always reports the app's
			// location_lat and location_lng strings, with radius 0.
			BDLocation l = new BDLocation();
			l.latitude = Double.parseDouble(setting("location_lat"));
			l.longitude = Double.parseDouble(setting("location_lng"));
			for (BDLocationListener x : listeners)
				x.onReceiveLocation(l);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	private String setting(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void requestLocation() {
		if (started)
			handler.post(report);
	}
}
