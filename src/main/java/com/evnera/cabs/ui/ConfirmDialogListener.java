/*
 * On confirm, closes the dialog and sends a cancelRefund request with the account parameters and
 * the pending refund id.
 */
package com.evnera.cabs.ui;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;

/**
 * 确认取消退款：向服务器发送取消退款申请
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final ApplyBackfeedActivity activity;

    ConfirmDialogListener(ApplyBackfeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RequestParams params = new RequestParams();
        activity.addAccountParams(params);
        // Names the request to cancel; the deposit screen only shows this dialog when the refund
        // id is non-empty.
        params.add("arid", activity.refundId);
        activity.sendRefundRequest(params, "cancelRefund");
    }
}
