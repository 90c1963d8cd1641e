/*
 * Dismisses the dialog and opens LoginActivity on top of the current activity, which is left
 * running rather than finished.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 登录失效对话框“重新登录”：打开登录页
 */
class OtherLoginRetryListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    OtherLoginRetryListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
