/*
 * Click handler that finishes the invite activity, closing that screen.
 */
package com.evnera.cabs.ui;

import android.view.View;

/**
 * 邀请界面的返回
 */
class BackClickListener implements View.OnClickListener {
    private final InviteActivity activity;

    BackClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
