/*
 * Routes clicks on the deposit screen. Back closes the screen, pay-now opens deposit payment, and
 * the refund button either starts a new refund application or asks to cancel the pending one.
 * Which refund action runs depends on whether the activity holds a refund id.
 */
package com.evnera.cabs.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.ViewClickListener;

/**
 * 保证金界面的按钮点击：返回、补缴费用、申请退款或取消退款
 */
class ApplyBackfeedClickListener implements ViewClickListener {
    private final ApplyBackfeedActivity activity;

    ApplyBackfeedClickListener(ApplyBackfeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                activity.finish();
                break;
            case R.id.btn_pay_soon:
                activity.startActivity(new Intent(activity, DepositePayActivity.class));
                break;
            case R.id.btn_apply_backfeed:
                // A null or empty refund id means no request is pending, so a new application
                // starts; otherwise the button offers to cancel.
                if (TextUtils.isEmpty(activity.refundId)) {
                    // Without loaded user info there is nothing to prefill the form with, so the
                    // click is ignored.
                    if (activity.userInfo == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, BackfeedInfoActivity.class);
                    intent.putExtra("realname", activity.userInfo.realName);
                    intent.putExtra("mobile", activity.userInfo.mobile);
                    intent.putExtra("deposit", activity.userInfo.deposit);
                    intent.putExtra("licenceno", activity.userInfo.licenceNo);
                    // Request code 1 tags the result returned by the application screen.
                    activity.startActivityForResult(intent, 1);
                } else {
                    activity.showConfirmDialog("确定要取消退款申请吗？");
                }
                break;
            default:
                break;
        }
    }
}
