/*
 * Closes the notice and leaves the selected payment type unchanged.
 */
package com.evnera.cabs.ui;

/**
 * 微信支付提示取消，仍用原支付方式：关闭弹框，留在本界面
 */
class CancelNoticeListener extends DismissListener {
    CancelNoticeListener(DepositePayActivity activity) {
    }
}
