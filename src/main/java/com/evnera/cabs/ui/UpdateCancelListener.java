package com.evnera.cabs.ui;

/**
 * 暂不更新
 */
class UpdateCancelListener extends DismissListener {
}
