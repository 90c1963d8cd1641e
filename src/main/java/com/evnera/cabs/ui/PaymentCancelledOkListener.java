package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝支付已取消：关闭弹框，留在本界面
 */
class PaymentCancelledOkListener implements DialogInterface.OnClickListener {
    PaymentCancelledOkListener(PromotionPayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
