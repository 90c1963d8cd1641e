/*
 * Dismisses the dialog and then finishes the invite activity, so a network error closes that
 * screen.
 */
package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 网络错误提示的确认：关闭邀请界面
 */
class NetworkErrorDismissListener implements DialogInterface.OnClickListener {
    private final InviteActivity activity;

    NetworkErrorDismissListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
