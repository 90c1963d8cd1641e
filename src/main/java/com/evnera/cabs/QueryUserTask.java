/*
 * Refreshes the logged-in user's details from the server on a work timer tick once at least five
 * minutes have passed since the last run. run sends userid and token through a BaseNetwork
 * request, and the single shared Response stores the parsed User back into the account manager.
 */
package com.evnera.cabs;

import android.content.Context;
import android.widget.Toast;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class QueryUserTask extends UpdateWorkTimer.Task {
    private BaseNetwork queryUser;
    /**
     * One handler object is reused for every request; replies carry no serial, and any successful
     * reply replaces the stored user.
     */
    private Response mQueryResultResponse = new Response();
    private Context mContext;

    public QueryUserTask(Context context) {
        super(5);
        mContext = context;
        queryUser = new BaseNetwork(context, Constants.CABS_SERVER_URL, "rcuser",
                "getRcuserInfo");
    }

    @Override
    public void run() {
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (user == null)
            return;
        RequestParams params = new RequestParams();
        String usrid = user.getUserId();
        if (checkValue("userid", usrid, params)) {
            String token = user.getToken();
            if (checkValue("token", token, params)) {
                // Sent only when both values are non-empty; otherwise the tick passes with no
                // request, and the interval still counts as used.
                queryUser.atomicGet(params, mQueryResultResponse);
            }
        }
    }

    public boolean checkValue(String key, String value, RequestParams params) {
        if (value != null && value.length() != 0) {
            params.add(key, value);
            return true;
        } else {
            return false;
        }
    }

    class Response extends JsonHttpResponseHandler {

        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONObject header = response.optJSONObject("header");
            // A reply without a header is given code 0, which then goes through the same low-byte
            // match as any other code.
            int code = header != null ? header.optInt("code") : 0;
            switch (code & 0xFF) {
                case BaseResponse.SUCCESS:
                    User usr = User.create(response.optJSONObject("body"));
                    SystemRuntime.getInstance.getAccountManager().setUser(usr);
                    break;
            }
        }

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(mContext, R.string.msg_network_error, Toast.LENGTH_LONG).show();
        }
    }
}
