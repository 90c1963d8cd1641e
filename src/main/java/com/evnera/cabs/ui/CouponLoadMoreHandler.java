/*
 * When the list reaches its end, asks for the next 20 coupons after those already loaded, in
 * append mode.
 */
package com.evnera.cabs.ui;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

/**
 * 优惠券列表滑到底部时加载下一页
 */
class CouponLoadMoreHandler implements LoadMoreHandler {
    private final CouponActivity activity;

    CouponLoadMoreHandler(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses the current size as the offset; for example, with 40 coupons loaded, items 40 to 59
        // are requested.
        activity.loadCoupons(activity.coupons.size(), 20, true);
    }
}
