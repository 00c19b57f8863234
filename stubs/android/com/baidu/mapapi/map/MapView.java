// Stand-in for the Baidu Map SDK's MapView: a frame holding the marker layer, the status line and the logo (child 2)
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout layer = new LinearLayout(context);
		TextView state = new TextView(context), logo = new TextView(context);
		logo.setText("Baidu地图");
		addView(layer);
		addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		map = new BaiduMap(layer, state);
	}

	public BaiduMap getMap() {
		return map;
	}
}
