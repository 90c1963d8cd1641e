/*
 * All click handling comes from DismissListener; the constructor ignores the activity it is given.
 */
package com.evnera.cabs.ui;

/**
 * 支付宝网络错误：关闭弹框，留在本界面
 */
class NetworkErrorPayListener extends DismissListener {
    NetworkErrorPayListener(DepositePayActivity activity) {
    }
}
