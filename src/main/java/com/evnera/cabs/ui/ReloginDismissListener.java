/*
 * Dismisses the dialog, opens LoginActivity and finishes the invite activity, so the invite screen
 * is gone from the back stack after login.
 */
package com.evnera.cabs.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 登录失效提示的确认：去登录并关闭邀请界面
 */
class ReloginDismissListener implements DialogInterface.OnClickListener {
    private final InviteActivity activity;

    ReloginDismissListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
