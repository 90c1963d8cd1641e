/*
 * Handles the profile update reply by the low byte of the header code: 255 stores the body as the
 * current user, shows a toast and calls skipToRegister; 252 shows the other-login dialog; other
 * codes show the header info. A network failure shows an error toast, and onFinish hides the
 * progress dialog after either outcome.
 */
package com.evnera.cabs.ui;

import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.User;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 完善信息提交的应答：保存新的用户信息，再去实名认证
 */
class UpdateInfoCallback extends JsonHttpResponseHandler {
    private final CompleteUserInfoActivity activity;

    UpdateInfoCallback(CompleteUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject header = response.optJSONObject("header");
        int code = header.optInt("code");
        switch (code & 0xFF) {
            case 255:
                // The account is replaced before navigating, so it is already updated when
                // skipToRegister runs.
                SystemRuntime.getInstance.getAccountManager().setUser(User.create(response.optJSONObject("body")));
                Toast.makeText(activity, "信息已保存", Toast.LENGTH_SHORT).show();
                activity.skipToRegister();
                break;
            case 252:
                activity.showOtherLoginDialog();
                break;
            default:
                activity.showMessage(header.optString("info"));
                break;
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
