/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

/**
 * 支付宝未知错误：关闭弹框，留在本界面
 */
class UnknownErrorOkListener extends DismissListener {
    UnknownErrorOkListener(PromotionPayActivity activity) {
    }
}
