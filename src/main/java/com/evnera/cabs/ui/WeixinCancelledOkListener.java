/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

/**
 * 微信支付已取消：关闭弹框，留在本界面
 */
class WeixinCancelledOkListener extends DismissListener {
    WeixinCancelledOkListener(PromotionPayActivity activity) {
    }
}
