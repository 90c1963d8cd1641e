package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 微信支付失败：关闭弹框，留在本界面
 */
class WeixinFailedOkListener implements DialogInterface.OnClickListener {
    WeixinFailedOkListener(PromotionPayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
