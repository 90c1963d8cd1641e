/*
 * Passes the tapped row's station, looked up by position in the fragment's stations list, to the
 * fragment's callback. With no callback set, the tap is ignored.
 */
package com.evnera.cabs.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选中一个活动站点
 */
class StationItemClickListener implements AdapterView.OnItemClickListener {
	private NewYearStationFragment fragment;

	StationItemClickListener(NewYearStationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment.callback != null) {
			fragment.callback.onStationSelected(fragment.stations.get(position));
		}
	}
}
