/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

/**
 * 支付宝支付已取消：关闭弹框，留在本界面
 */
class PayCancelDialogListener extends DismissListener {
    PayCancelDialogListener(DepositePayActivity activity) {
    }
}
