package com.evnera.cabs.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 提示对话框“确定”：关闭对话框
 */
class NoTitleOkListener implements DialogInterface.OnClickListener {

    NoTitleOkListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
