/*
 * Routes the sign-up page's clicks. Back closes the host activity, and the station button asks the
 * fragment's callback for a station picker. Join sends a createHporder request whose reply goes to
 * JoinResponseHandler.
 */
package com.evnera.cabs.ui.fragment;

import android.view.View;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.listener.ViewClickListener;
import com.evnera.cabs.ui.BaseActivity;
import com.loopj.android.http.RequestParams;

/**
 * 报名页面的按钮：返回、选择取车站点、参加活动
 */
class ApplyNewYearClickListener implements ViewClickListener {
	private ApplyNewYearFragment fragment;

	ApplyNewYearClickListener(ApplyNewYearFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through and nothing happens.
		switch (v.getId()) {
		case R.id.back_btn:
			fragment.getActivity().finish();
			break;
		case R.id.getcar_station_btn:
			// The callback may be unset, and then the station button does nothing.
			if (fragment.callback != null) {
				fragment.callback.onStationPickerRequested();
			}
			break;
		case R.id.newyear_join:
			join();
			break;
		}
	}

	private void join() {
		// Joining needs a chosen station first. Without one only a toast shows and no request is
		// sent.
		if (fragment.selectedStation == null) {
			Toast.makeText(fragment.getActivity(), "请先选择取车站点", Toast.LENGTH_LONG).show();
			return;
		}
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		// The dialog is hidden again in PromotionResponseHandler.onFinish, which
		// JoinResponseHandler inherits.
		activity.showProgressDialog();
		User user = SystemRuntime.getInstance.getAccountManager().getUser();
		RequestParams params = new RequestParams();
		params.add("hpid", fragment.promotionId);
		params.add("stationid", fragment.selectedStation.stationId);
		// With no logged-in user, an empty userid and token are still sent, so the request goes
		// out anyway.
		params.add("userid", user == null ? "" : user.getUserId());
		params.add("token", user == null ? "" : user.getToken());
		BaseNetwork client = new BaseNetwork(activity, Constants.CABS_SERVER_URL, "hporder", "createHporder");
		client.atomicGet(params, new JoinResponseHandler(fragment));
	}
}
