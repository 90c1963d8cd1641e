package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝未知错误：关闭弹框，留在本界面
 */
class UnknownPayErrorListener implements DialogInterface.OnClickListener {
    UnknownPayErrorListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
