package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝支付失败：关闭弹框，留在本界面
 */
class PaymentFailedOkListener implements DialogInterface.OnClickListener {
    PaymentFailedOkListener(PromotionPayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
