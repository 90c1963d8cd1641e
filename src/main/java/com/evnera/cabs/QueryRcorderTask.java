/*
 * Fetches one order's details from the server and hands the parsed order and its child order to a
 * listener. As an UpdateWorkTimer task with a one-minute limit, run calls queryRcorder, which
 * builds userid, token and rcorderid parameters and sends a GET tagged with a serial number. The
 * Response handler for that request keeps the same serial, checks it against the serialno in the
 * reply body, and turns the body into a BussinessOrder plus a type-specific child object.
 */
package com.evnera.cabs;

import android.content.Context;
import android.widget.Toast;

import com.evnera.cabs.data.BussinessOrder;
import com.evnera.cabs.data.CabUsageOutline;
import com.evnera.cabs.data.RentCarUsageOrder;
import com.evnera.cabs.data.ReserverOrder;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.bussinessmodule.QueryRcorderDetails;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class QueryRcorderTask extends UpdateWorkTimer.Task {

    private QueryRcorderDetails queryRcorderNetwork;
    private String mRcorderid;
    /**
     * Static, so every instance of this task draws from one counter; the first request sends 0 and
     * leaves the counter at 1.
     */
    private static long mSerialno = 0;
    private OnResponseListener responseListener;
    private Context mContext;

    public QueryRcorderTask(Context context, String rcorderid, OnResponseListener listener) {
        super(1);
        mContext = context;
        queryRcorderNetwork = new QueryRcorderDetails(context);
        mRcorderid = rcorderid;
        responseListener = listener;
    }

    @Override
    public void run() {
        queryRcorder();
    }

    public void queryRcorder() {
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (user == null)
            return;
        RequestParams params = new RequestParams();
        String userid = user.getUserId();
        // The checks run in the order userid, token, rcorderid; if any value is null or empty,
        // nothing is sent, the serial counter does not move, and the keys already added are
        // dropped along with the local params.
        if (this.checkValue("userid", userid, params)) {
            String token = user.getToken();
            if (checkValue("token", token, params)) {
                if (checkValue("rcorderid", this.mRcorderid, params)) {
                    params.add("serialno", String.valueOf(mSerialno));
                    queryRcorderNetwork.atomicGet(params, new Response(mSerialno));
                    // Incremented only after the handler has captured the current value, so the
                    // request and its handler carry the same number.
                    mSerialno++;
                }
            }
        }
    }

    private boolean checkValue(String key, String value, RequestParams params) {
        if (value != null && value.length() != 0) {
            params.add(key, value);
            return true;
        } else {
            return false;
        }
    }

    class Response extends JsonHttpResponseHandler {
        private final long serialno;

        public Response(long serialno) {
            this.serialno = serialno;
        }

        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONObject header = response.optJSONObject("header");
            int code = header.optInt("code");
            header.optString("info");
            // Only the low eight bits of code are compared, so for example 256 plus SUCCESS also
            // counts as success; any other code is ignored without a callback.
            switch (code & 0xFF) {
                case BaseResponse.SUCCESS:
                    JSONObject body = response.optJSONObject("body");
                    long serino = body.optLong("serialno");
                    // only the reply to the request this handler was created for is used
                    if (serino == serialno) {
                        BussinessOrder bussinessOrder = BussinessOrder.create(body.optJSONObject("rcorder"));
                        int ordertype = body.optInt("ordertype");
                        Object childOrder = createChildOrder(body, ordertype);
                        if (responseListener != null)
                            responseListener.onResponse(bussinessOrder, ordertype, childOrder);
                    }
                    break;
            }
        }

        private Object createChildOrder(JSONObject json, int ordertype) {
            Object childOrder = null;
            // ordertype 0, 1 and 2 each choose a child type; any other value leaves childOrder
            // null, and the listener still receives that null.
            switch (ordertype) {
                case 0:
                    childOrder = ReserverOrder.create(json.optJSONObject("childorder"));
                    break;
                case 1:
                    childOrder = RentCarUsageOrder.create(json.optJSONObject("childorder"));
                    break;
                case 2:
                    childOrder = CabUsageOutline.create(json.optJSONObject("childorder"));
                    break;
            }
            return childOrder;
        }

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(mContext, R.string.msg_network_error, Toast.LENGTH_LONG).show();
        }
    }

    public interface OnResponseListener {
        public void onResponse(BussinessOrder order, int orderType, Object childOrder);
    }
}
