/*
 * Forwards the station page's back button to the fragment's callback, and does nothing when no
 * callback is set.
 */
package com.evnera.cabs.ui.fragment;

import android.view.View;

import com.evnera.cabs.listener.ViewClickListener;

/**
 * 活动站点页面的返回按钮
 */
class StationBackClickListener implements ViewClickListener {
	private NewYearStationFragment fragment;

	StationBackClickListener(NewYearStationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.callback != null) {
			fragment.callback.onBackRequested();
		}
	}
}
