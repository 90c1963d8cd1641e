/*
 * Base dialog button handler that only dismisses; the listeners for close-and-stay buttons extend
 * it.
 */
package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 关闭弹框，留在本界面
 */
class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
