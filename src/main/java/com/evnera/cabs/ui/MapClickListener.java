/*
 * Any tap on the map that reaches this listener dismisses the activity's station picker; the
 * tapped position is ignored.
 */
package com.evnera.cabs.ui;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

/**
 * 点地图空白处：收起站点选择
 */
class MapClickListener implements AMap.OnMapClickListener {
	private StationDisplayActivity activity;

	MapClickListener(StationDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		activity.stationPicker.dismiss();
	}
}
