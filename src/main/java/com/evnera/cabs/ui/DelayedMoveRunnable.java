/*
 * Posted to run later; animates the map camera to the station's position unless there is no
 * station or the activity is finishing.
 */
package com.evnera.cabs.ui;

import com.amap.api.maps.CameraUpdateFactory;

/**
 * 站点画好后把地图移到站点
 */
class DelayedMoveRunnable implements Runnable {
	private StationDisplayActivity activity;

	DelayedMoveRunnable(StationDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Checked when the runnable runs, because the activity may have started finishing after it
		// was posted.
		if (activity.station != null && !activity.isFinishing()) {
			activity.aMap.animateCamera(CameraUpdateFactory.changeLatLng(activity.station.getPosition()));
		}
	}
}
