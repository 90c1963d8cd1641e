package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 不取消退款：关闭对话框
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    private final ApplyBackfeedActivity activity;

    CancelDialogListener(ApplyBackfeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
