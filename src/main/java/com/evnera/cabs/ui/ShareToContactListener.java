/*
 * A button tap only calls activity.loadContactThumb(); no message is sent from this class itself.
 */
package com.evnera.cabs.ui;

import android.view.View;

/**
 * 分享给微信好友
 */
class ShareToContactListener implements View.OnClickListener {
    private final InviteActivity activity;

    ShareToContactListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadContactThumb();
    }
}
