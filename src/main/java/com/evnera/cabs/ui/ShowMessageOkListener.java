/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

import android.app.Activity;

/**
 * 提示对话框“确定”：关闭对话框
 */
class ShowMessageOkListener extends DismissListener {
    ShowMessageOkListener(Activity activity) {
    }
}
