/*
 * All its behaviour is inherited from DismissListener; it adds only a constructor.
 */
package com.evnera.cabs.ui;

/**
 * 支付宝支付失败：关闭弹框，留在本界面
 */
class PaymentFailedOkListener extends DismissListener {
    PaymentFailedOkListener(PromotionPayActivity activity) {
    }
}
