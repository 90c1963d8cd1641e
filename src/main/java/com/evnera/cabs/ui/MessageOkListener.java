package com.evnera.cabs.ui;

/**
 * 提示框的确认按钮
 */
class MessageOkListener extends DismissListener {
}
