/*
 * Handles the refund submission reply by the low byte of the header code. Success returns the body
 * as the string extra refund_content with RESULT_OK and finishes. ACCOUNT_INVALID shows the
 * other-login dialog. Other codes and network failures show an alert, and the progress dialog is
 * hidden in every case.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.content.Intent;

import com.evnera.cabs.R;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 提交退款申请的应答：成功时把退款记录交回保证金界面
 */
class SubmitCallback extends JsonHttpResponseHandler {
    private final BackfeedInfoActivity activity;

    SubmitCallback(BackfeedInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject header = response.optJSONObject("header");
        int code = header.optInt("code");
        String info = header.optString("info");
        switch (code & 0xFF) {
            case BaseResponse.SUCCESS:
                JSONObject body = response.optJSONObject("body");
                // String.valueOf turns a missing body into the text "null" instead of throwing.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("refund_content", String.valueOf(body)));
                activity.finish();
                break;
            case BaseResponse.ACCOUNT_INVALID:
                activity.showOtherLoginDialog();
                break;
            default:
                activity.showAlertDialog(info);
                break;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        activity.showAlertDialog(activity.getString(R.string.msg_network_error));
    }

    @Override
    public void onFinish() {
        activity.hideProgressDialog();
    }
}
