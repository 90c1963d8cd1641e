/*
 * Closes the refund error dialog, leaving the form open so the input can be corrected.
 */
package com.evnera.cabs.ui;

/**
 * 退款申请出错提示的确认：关闭对话框
 */
class ErrorDialogListener extends DismissListener {
    ErrorDialogListener(BackfeedInfoActivity activity) {
    }
}
