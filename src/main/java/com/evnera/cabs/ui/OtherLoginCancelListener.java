package com.evnera.cabs.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 登录失效对话框“取消”：关闭对话框
 */
class OtherLoginCancelListener implements DialogInterface.OnClickListener {

    OtherLoginCancelListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
