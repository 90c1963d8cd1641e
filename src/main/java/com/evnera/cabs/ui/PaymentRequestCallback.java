/*
 * Forwards the promotion order reply to activity.handleResponse as three parts: the low byte of
 * the header code, the header info text and the whole response.
 */
package com.evnera.cabs.ui;

import android.widget.Toast;

import com.evnera.cabs.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 创建活动订单的应答，交给界面按状态码处理
 */
class PaymentRequestCallback extends JsonHttpResponseHandler {
    private final PromotionPayActivity activity;

    PaymentRequestCallback(PromotionPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject header = response.optJSONObject("header");
        activity.handleResponse(header.optInt("code") & 0xff, header.optString("info"), response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The progress dialog is hidden here on failure, while on success hiding it is left to
        // handleResponse.
        activity.hideProgressDialog();
        Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_LONG).show();
    }
}
