/*
 * Routes clicks on the promotion pay screen: the back button finishes the activity, and the
 * confirm button builds an order request and submits it.
 */
package com.evnera.cabs.ui;

import android.view.View;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.ViewClickListener;
import com.loopj.android.http.RequestParams;

/**
 * 活动支付界面的按钮：返回；确认支付时创建活动订单并支付
 */
class PromotionClickListener implements ViewClickListener {
    private final PromotionPayActivity activity;

    PromotionClickListener(PromotionPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                activity.finish();
                break;
            case R.id.btn_pay_confirm:
                // A new RequestParams on each confirm keeps keys from an earlier attempt out of
                // the request; the object is also stored on activity.params.
                activity.params = new RequestParams();
                activity.attachUser(activity.params);
                activity.attachPayType(activity.params);
                // cpid carries activity.promotionId alongside the user and pay type fields added
                // just before.
                activity.params.put("cpid", activity.promotionId);
                activity.submitOrder(activity.params);
                break;
            default:
                break;
        }
    }
}
