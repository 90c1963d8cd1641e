/*
 * On a long press, copies the displayed invite code to the clipboard as plain text labelled
 * sharecode and confirms with a short toast.
 */
package com.evnera.cabs.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 长按邀请码复制到剪贴板
 */
class InviteCodeLongClickListener implements View.OnLongClickListener {
    private final InviteActivity activity;

    InviteCodeLongClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("sharecode", activity.inviteCodeText.getText()));
        Toast.makeText(activity, "邀请码已复制", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
