/*
 * Generic click handler that finishes whichever activity it was given, closing that screen.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮：关闭页面
 */
class FinishClickListener implements View.OnClickListener {
	private Activity activity;

	FinishClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
