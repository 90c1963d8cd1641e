/*
 * Closes the confirmation and leaves the pending refund request unchanged.
 */
package com.evnera.cabs.ui;

/**
 * 不取消退款：关闭对话框
 */
class CancelDialogListener extends DismissListener {
    CancelDialogListener(ApplyBackfeedActivity activity) {
    }
}
