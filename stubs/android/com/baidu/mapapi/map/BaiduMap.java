// Stand-in for the Baidu Map SDK's BaiduMap: markers are views in the map's layer, a tap on one reaches the click listener
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final LinearLayout layer;
	private final TextView state;
	private OnMarkerClickListener listener;
	private boolean locating;
	private MyLocationData me;
	private LatLng centre;

	BaiduMap(LinearLayout layer, TextView state) {
		this.layer = layer;
		this.state = state;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		listener = l;
	}

	/**
	 * Unlike a drawn Baidu marker, each marker here is a clickable ImageView whose content
	 * description is its position, so tests can find and tap it.
	 */
	public Marker addOverlay(OverlayOptions options) {
		final Marker m = new Marker((MarkerOptions) options);
		ImageView v = new ImageView(layer.getContext());
		v.setImageResource(m.options.icon.res);
		v.setContentDescription(m.options.position.toString());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onMarkerClick(m);
			}
		});
		layer.addView(v);
		return m;
	}

	public void clear() {
		layer.removeAllViews();
	}

	public void setMyLocationEnabled(boolean enabled) {
		locating = enabled;
		show();
	}

	public void setMyLocationData(MyLocationData data) {
		me = data;
		show();
	}

	public void animateMapStatus(MapStatusUpdate u) {
		if (u != null) {
			centre = u.target;
			show();
		}
	}

	// 状态栏：地图中心与我的位置
	private void show() {
		state.setText((centre == null ? "" : "中心 " + centre)
				+ (locating && me != null ? " 我的位置 " + me.latitude + "," + me.longitude : ""));
	}
}
