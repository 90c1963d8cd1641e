package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 提示框：关闭弹框，留在本界面
 */
class AlertOkListener implements DialogInterface.OnClickListener {
    AlertOkListener(PromotionPayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
