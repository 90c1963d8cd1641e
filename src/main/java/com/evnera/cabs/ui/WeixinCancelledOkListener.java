package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 微信支付已取消：关闭弹框，留在本界面
 */
class WeixinCancelledOkListener implements DialogInterface.OnClickListener {
    WeixinCancelledOkListener(PromotionPayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
