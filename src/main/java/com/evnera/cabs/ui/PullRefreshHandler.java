/*
 * Allows a pull only when the coupon list is at its top, and then starts a coupon reload.
 */
package com.evnera.cabs.ui;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新优惠券：从第一条重新加载
 */
class PullRefreshHandler implements PtrHandler {
    private final CouponActivity activity;

    PullRefreshHandler(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The check uses the activity's coupon list rather than the content view passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, activity.couponList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // This runs on every pull and always passes 0, 20 and false to loadCoupons.
        activity.loadCoupons(0, 20, false);
    }
}
