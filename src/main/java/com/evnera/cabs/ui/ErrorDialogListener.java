package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 退款申请出错提示的确认：关闭对话框
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
    private final BackfeedInfoActivity activity;

    ErrorDialogListener(BackfeedInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
