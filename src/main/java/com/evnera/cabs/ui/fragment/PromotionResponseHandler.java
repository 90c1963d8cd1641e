/*
 * Renders the promotion detail reply into ApplyNewYearFragment. onSuccess checks the header code
 * and calls show only on success. show fills the title, pick-up and return times and fee, then
 * either the joined order's station and car status or a remaining count. onFinish hides the
 * progress dialog. Subclasses override show to react differently while keeping the error and
 * failure handling.
 */
package com.evnera.cabs.ui.fragment;

import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.ui.BaseActivity;
import com.evnera.cabs.ui.NewYearActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Date;

/**
 * 活动详情的返回：费用、取还车时间、剩余名额；已报名时显示站点和车辆状态
 */
class PromotionResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Indexed by the order's carstatus: 0 waiting for pick-up, 1 picked up, 2 returned.
	 */
	static final String[] CAR_STATUS = {"待取车", "已取车", "已还车"};
	final ApplyNewYearFragment fragment;

	PromotionResponseHandler(ApplyNewYearFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		// The reply may arrive after the fragment has detached, and then nothing is touched.
		if (activity == null) {
			return;
		}
		JSONObject header = response.optJSONObject("header");
		// Only the low byte of the code is compared, so for example 511 is treated the same as
		// 255.
		switch (header.optInt("code") & 0xff) {
		case 255:
			show(response.optJSONObject("body"));
			break;
		case 252:
			activity.showOtherLoginDialog();
			break;
		default:
			// Any other code just shows the server's info text.
			Toast.makeText(activity, header.optString("info"), Toast.LENGTH_LONG).show();
		}
	}

	void show(JSONObject body) {
		JSONObject promotion = body.optJSONObject("holidaypromotion");
		fragment.promotionId = promotion.optString("hpid");
		fragment.titleText.setText(promotion.optString("title"));
		fragment.showStationInfo(fragment.dateFormat.format(new Date(promotion.optLong("starttime"))),
				fragment.dateFormat.format(new Date(promotion.optLong("endtime"))), promotion.optDouble("fee"));
		JSONObject order = body.optJSONObject("hporder");
		if (order != null) {
			JSONObject station = order.optJSONObject("station");
			NewYearActivity.StationInfo info = new NewYearActivity.StationInfo();
			info.stationId = station.optString("stationid");
			info.name = station.optString("staname");
			fragment.selectedStation = info;
			// A joined order shows its own station with a count of 0.
			fragment.showRestCount(info.name, 0);
			int status = order.optInt("carstatus");
			// A status outside 0..2, for example 3 or -1, leaves the text empty.
			fragment.carStatus.setText(status >= 0 && status < CAR_STATUS.length ? CAR_STATUS[status] : "");
		} else if (fragment.selectedStation != null) {
			fragment.showRestCount(fragment.selectedStation.name, fragment.selectedStation.leftCars);
		} else {
			fragment.showRestCount("", promotion.optInt("restcount"));
		}
		// Joined mode follows only whether the reply carried an order.
		fragment.setJoinedMode(order != null);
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
