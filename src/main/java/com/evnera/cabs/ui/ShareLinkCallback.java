/*
 * Handles the share link reply by the low byte of the header code: 255 passes the body to
 * parseShareInfo, 252 shows the relogin dialog, and any other value toasts the header info. A
 * failure shows the network error dialog, and the progress dialog is hidden after either outcome.
 */
package com.evnera.cabs.ui;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 分享链接的应答：显示邀请码并记下分享内容
 */
class ShareLinkCallback extends JsonHttpResponseHandler {
    private final InviteActivity activity;

    ShareLinkCallback(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject header = response.optJSONObject("header");
        int code = header.optInt("code");
        switch (code & 0xFF) {
            case 255:
                activity.parseShareInfo(response.optJSONObject("body"));
                break;
            case 252:
                activity.showReloginDialog();
                break;
            default:
                Toast.makeText(activity, header.optString("info"), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        activity.showNetworkErrorDialog();
    }

    @Override
    public void onFinish() {
        activity.hideProgressDialog();
    }
}
