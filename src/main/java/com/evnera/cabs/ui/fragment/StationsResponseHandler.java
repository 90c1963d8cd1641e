/*
 * Fills NewYearStationFragment's station list from the stationlist reply and refreshes its
 * adapter. Otherwise it toasts the server's info or a network error. It hides the progress dialog
 * once the request ends.
 */
package com.evnera.cabs.ui.fragment;

import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.ui.BaseActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动站点列表的返回
 */
class StationsResponseHandler extends JsonHttpResponseHandler {
	private NewYearStationFragment fragment;

	StationsResponseHandler(NewYearStationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// Skips the reply when the fragment is detached or its list has not been built yet.
		if (fragment.getActivity() == null || fragment.stations == null) {
			return;
		}
		JSONObject header = response.optJSONObject("header");
		// The low byte of the code must be 255. Any other code leaves the previously shown list
		// untouched.
		if ((header.optInt("code") & 0xff) != 255) {
			Toast.makeText(fragment.getActivity(), header.optString("info"), Toast.LENGTH_LONG).show();
			return;
		}
		JSONArray list = response.optJSONObject("body").optJSONArray("stationlist");
		// The list is cleared before refilling, so a repeated load does not duplicate rows. A
		// missing array leaves the list empty.
		fragment.stations.clear();
		for (int i = 0; list != null && i < list.length(); i++) {
			fragment.stations.add(fragment.parseStation(list.optJSONObject(i)));
		}
		// The adapter only reflects the new contents after this notification.
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		if (fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), R.string.msg_network_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFinish() {
		if (fragment.getActivity() != null) {
			((BaseActivity) fragment.getActivity()).hideProgressDialog();
		}
	}
}
