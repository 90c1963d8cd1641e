/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

import android.app.Activity;

/**
 * 登录失效对话框“取消”：关闭对话框
 */
class OtherLoginCancelListener extends DismissListener {
    OtherLoginCancelListener(Activity activity) {
    }
}
