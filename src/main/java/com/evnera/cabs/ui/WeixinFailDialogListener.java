package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 微信支付失败：关闭弹框，留在本界面
 */
class WeixinFailDialogListener implements DialogInterface.OnClickListener {
    WeixinFailDialogListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
