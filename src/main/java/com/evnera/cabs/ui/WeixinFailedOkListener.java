/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

/**
 * 微信支付失败：关闭弹框，留在本界面
 */
class WeixinFailedOkListener extends DismissListener {
    WeixinFailedOkListener(PromotionPayActivity activity) {
    }
}
