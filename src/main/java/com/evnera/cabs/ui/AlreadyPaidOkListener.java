/*
 * Dialog button handler that closes the dialog and then finishes the promotion payment activity.
 */
package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 已支付过：关闭弹框并退出支付界面
 */
class AlreadyPaidOkListener implements DialogInterface.OnClickListener {
    private final PromotionPayActivity activity;

    AlreadyPaidOkListener(PromotionPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the dialog is closed before its activity finishes.
        dialog.dismiss();
        activity.finish();
    }
}
