/*
 * All its behaviour is inherited from DismissListener; it declares only a constructor.
 */
package com.evnera.cabs.ui;

/**
 * 支付宝支付已取消：关闭弹框，留在本界面
 */
class PaymentCancelledOkListener extends DismissListener {
    PaymentCancelledOkListener(PromotionPayActivity activity) {
    }
}
