package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝支付失败：关闭弹框，留在本界面
 */
class PayFailDialogListener implements DialogInterface.OnClickListener {
    PayFailDialogListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
