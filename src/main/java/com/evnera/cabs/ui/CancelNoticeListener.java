package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 微信支付提示取消，仍用原支付方式：关闭弹框，留在本界面
 */
class CancelNoticeListener implements DialogInterface.OnClickListener {
    CancelNoticeListener(DepositePayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
