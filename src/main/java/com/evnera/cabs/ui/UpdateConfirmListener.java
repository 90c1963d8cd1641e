/*
 * Dismisses the update dialog and then starts the stored intent that opens the download address.
 */
package com.evnera.cabs.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 确认更新：打开下载地址
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	private Context context;
	private Intent intent;

	UpdateConfirmListener(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// NEW_TASK is required when the context is not an Activity, such as a service, because
		// startActivity would otherwise fail.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
