/*
 * Splits the header code into a method number and a return byte. Query replies go to
 * handleQueryResponse and all other replies go to handleApplyResponse. The progress dialog is
 * hidden after any reply or failure.
 */
package com.evnera.cabs.ui;

import android.widget.Toast;

import com.evnera.cabs.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 退款查询与取消退款的应答：按服务器方法号分给保证金界面处理
 */
class RefundQueryCallback extends JsonHttpResponseHandler {
    /** refund/queryUserRefundInfo 的方法号 */
    static final int SN_QUERY_REFUND = 0x20A01;

    private final ApplyBackfeedActivity activity;

    RefundQueryCallback(ApplyBackfeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject header = response.optJSONObject("header");
        int code = header.optInt("code");
        String info = header.optString("info");
        // For example, code 0x20A01FF gives a methodSN of 0x20A01 and a returnCode of 0xFF, so the
        // reply goes to the query handler.
        int methodSN = (code >> 8) & 0xFFFFFF;
        int returnCode = code & 0xFF;
        if (methodSN == SN_QUERY_REFUND) {
            activity.handleQueryResponse(returnCode, info, response);
        } else {
            activity.handleApplyResponse(returnCode, info, response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFinish() {
        activity.hideProgressDialog();
    }
}
