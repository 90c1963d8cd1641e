/*
 * Handles one promotion payment status reply. A low byte of 255 hides the progress dialog, shows a
 * success toast and finishes the activity. Otherwise another queryOrderStatus() is posted 20 ms
 * later while activity.queryCount is below 10; once that limit is reached, progress is hidden and
 * polling stops with no message. A failure hides progress and shows the network error toast.
 */
package com.evnera.cabs.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 活动订单支付结果查询：已支付则提示并退出，未确认则稍后再查，最多10次
 */
class PromotionOrderStatusCallback extends JsonHttpResponseHandler {
    private final PromotionPayActivity activity;

    PromotionOrderStatusCallback(PromotionPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if ((response.optJSONObject("header").optInt("code") & 0xff) == 255) {
            activity.hideProgressDialog();
            Toast.makeText(activity, "支付成功！", Toast.LENGTH_LONG).show();
            activity.finish();
        } else if (activity.queryCount < 10) {
            // Posting to the current thread's looper delays the next query without blocking, and
            // the progress dialog stays up between tries.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.queryOrderStatus();
                }
            }, 20);
        } else {
            activity.hideProgressDialog();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        activity.hideProgressDialog();
        Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_LONG).show();
    }
}
