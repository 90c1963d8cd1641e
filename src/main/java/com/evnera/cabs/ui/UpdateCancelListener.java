package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 暂不更新
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
