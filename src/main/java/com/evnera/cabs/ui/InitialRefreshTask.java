/*
 * Runnable that starts an automatic refresh on the coupon screen's pull-to-refresh frame.
 */
package com.evnera.cabs.ui;

/**
 * 进入优惠券界面后自动下拉刷新一次
 */
class InitialRefreshTask implements Runnable {
    private final CouponActivity activity;

    InitialRefreshTask(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.ptrFrame.autoRefresh();
    }
}
