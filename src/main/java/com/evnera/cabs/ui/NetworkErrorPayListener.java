package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝网络错误：关闭弹框，留在本界面
 */
class NetworkErrorPayListener implements DialogInterface.OnClickListener {
    NetworkErrorPayListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
