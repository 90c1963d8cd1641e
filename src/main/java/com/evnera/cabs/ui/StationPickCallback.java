/*
 * Returns the picked station to the caller as the extras id and name with RESULT_OK, then finishes
 * the activity.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.content.Intent;

import com.evnera.cabs.data.StationGraphic;
import com.evnera.cabs.ui.widget.StationPicker;

/**
 * 选定站点：把站点交回打开本页的页面
 */
class StationPickCallback implements StationPicker.Callback {
	private StationDisplayActivity activity;

	StationPickCallback(StationDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStationPicked(StationGraphic station) {
		Intent data = new Intent();
		data.putExtra("id", station.getId());
		data.putExtra("name", station.getName());
		// setResult has to come before finish, or the result would not reach the calling activity.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
