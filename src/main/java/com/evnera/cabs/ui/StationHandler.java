/*
 * Shows the station picker anchored at the map view when a message has what equal to 1 and a
 * StationGraphic in obj, unless the activity is finishing.
 */
package com.evnera.cabs.ui;

import android.os.Handler;
import android.os.Message;

import com.evnera.cabs.data.StationGraphic;

/**
 * 地图站点的消息：1 为点中站点，弹出站点选择
 */
class StationHandler extends Handler {
	private StationDisplayActivity activity;

	StationHandler(StationDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && msg.obj != null && !activity.isFinishing()) {
			activity.stationPicker.show(activity.mapView, (StationGraphic) msg.obj);
		}
	}
}
