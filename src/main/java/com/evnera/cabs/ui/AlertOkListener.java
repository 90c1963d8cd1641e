/*
 * Closes the alert through DismissListener and leaves the promotion payment screen open.
 */
package com.evnera.cabs.ui;

/**
 * 提示框：关闭弹框，留在本界面
 */
class AlertOkListener extends DismissListener {
    AlertOkListener(PromotionPayActivity activity) {
    }
}
