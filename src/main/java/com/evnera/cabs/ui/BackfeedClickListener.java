/*
 * Handles the refund form. Back closes it; submit checks the card number and reason, then sends
 * them with the account parameters and the chosen bank.
 */
package com.evnera.cabs.ui;

import android.view.View;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.ViewClickListener;
import com.loopj.android.http.RequestParams;

/**
 * 退款申请界面的按钮点击：返回、提交申请
 */
class BackfeedClickListener implements ViewClickListener {
    private final BackfeedInfoActivity activity;

    BackfeedClickListener(BackfeedInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                activity.finish();
                break;
            case R.id.btn_commit:
                String cardNo = activity.accountEdit.getText().toString().trim();
                String reason = activity.reasonEdit.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // shows an alert instead of submitting.
                if (cardNo.length() == 0) {
                    activity.showAlertDialog("请输入银行卡号");
                    return;
                }
                if (reason.length() == 0) {
                    activity.showAlertDialog("请填写退款原因");
                    return;
                }
                RequestParams params = new RequestParams();
                activity.addAccountParams(params);
                // The spinner position indexes the static bank name array, so the spinner items
                // must stay in the same order as that array.
                params.add("bankname", BackfeedInfoActivity.bankNames[activity.bankSpinner.getSelectedItemPosition()]);
                params.add("cardno", cardNo);
                params.add("arinfo", reason);
                activity.submitRefund(params);
                break;
            default:
                break;
        }
    }
}
