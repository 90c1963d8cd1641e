package com.evnera.cabs.listener;

import android.view.View;

/**
 * 界面按钮的点击监听
 */
public interface ViewClickListener extends View.OnClickListener {
}
