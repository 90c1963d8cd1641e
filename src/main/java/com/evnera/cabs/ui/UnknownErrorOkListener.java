package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 支付宝未知错误：关闭弹框，留在本界面
 */
class UnknownErrorOkListener implements DialogInterface.OnClickListener {
    UnknownErrorOkListener(PromotionPayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
