package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝支付已取消：关闭弹框，留在本界面
 */
class PayCancelDialogListener implements DialogInterface.OnClickListener {
    PayCancelDialogListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
