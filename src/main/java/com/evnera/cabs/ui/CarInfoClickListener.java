/*
 * Forwards clicks on the coupon and product rows to the matching activity handlers, passing along
 * the clicked view; other view ids are ignored.
 */
package com.evnera.cabs.ui;

import android.view.View;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.ViewClickListener;

/**
 * 车辆信息页的优惠券和物品两行
 */
class CarInfoClickListener implements ViewClickListener {
	private CarInfoUpperActivity activity;

	CarInfoClickListener(CarInfoUpperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_coupon:
			activity.onCouponClicked(v);
			break;
		case R.id.item_product:
			activity.onProductClicked(v);
			break;
		}
	}
}
