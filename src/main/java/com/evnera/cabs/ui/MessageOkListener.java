package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 提示框的确认按钮
 */
class MessageOkListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
