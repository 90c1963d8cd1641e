/*
 * After the map view's first global layout, this listener unregisters itself and asks the station
 * overlay, if one exists, to redraw for the map's size.
 */
package com.evnera.cabs.ui;

import android.view.ViewTreeObserver;

/**
 * 地图第一次布局后，按地图的大小重画站点
 */
class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private StationDisplayActivity activity;

	MapLayoutListener(StationDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// It is removed first so that later layouts cause no redraw, which means it runs at most
		// once.
		activity.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		if (activity.stationOverlay != null) {
			activity.stationOverlay.refreshMap();
		}
	}
}
