/*
 * Callback through which a dialog returns its result when confirmed.
 */
package com.evnera.cabs.ui.dialog;

public interface EditDialogInterface {
	/**
	 * 编辑对话框点击确定回调
	 */
	public void onFinishEdit(Object text);

}
