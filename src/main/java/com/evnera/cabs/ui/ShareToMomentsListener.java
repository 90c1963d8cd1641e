/*
 * A button tap only calls activity.loadMomentsThumb(); no message is sent from this class itself.
 */
package com.evnera.cabs.ui;

import android.view.View;

/**
 * 分享到微信朋友圈
 */
class ShareToMomentsListener implements View.OnClickListener {
    private final InviteActivity activity;

    ShareToMomentsListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMomentsThumb();
    }
}
