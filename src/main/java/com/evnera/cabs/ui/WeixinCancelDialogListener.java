package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 微信支付已取消：关闭弹框，留在本界面
 */
class WeixinCancelDialogListener implements DialogInterface.OnClickListener {
    WeixinCancelDialogListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
