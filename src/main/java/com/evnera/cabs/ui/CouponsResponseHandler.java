/*
 * Applies a coupon page response to the activity's list, replacing the list on a refresh and
 * appending the page on load-more. It then tells the load-more container whether the list is empty
 * and whether another page may exist. When the request ends, whatever the outcome, it stops the
 * pull-to-refresh indicator.
 */
package com.evnera.cabs.ui;

import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.model.Coupon;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券列表的应答：刷新时替换列表，加载更多时追加
 */
class CouponsResponseHandler extends JsonHttpResponseHandler {
    private final CouponActivity activity;
    private final boolean isLoadMore;
    private final int pageSize;

    CouponsResponseHandler(CouponActivity activity, boolean isLoadMore, int pageSize) {
        this.activity = activity;
        this.isLoadMore = isLoadMore;
        this.pageSize = pageSize;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject header = response.optJSONObject("header");
        int code = header.optInt("code");
        // Only the low byte of the code decides the branch: 255 means success, 252 means logged in
        // elsewhere, and anything else shows the server's info text. For example, 0x1FF also
        // counts as success.
        switch (code & 0xFF) {
            case 255:
                JSONArray array = response.optJSONObject("body").optJSONArray("coupons");
                // A missing coupons array counts as an empty page.
                int count = array == null ? 0 : array.length();
                if (!isLoadMore) {
                    activity.coupons.clear();
                }
                for (int i = 0; i < count; i++) {
                    activity.coupons.add(Coupon.create(array.optJSONObject(i)));
                }
                activity.adapter.notifyDataSetChanged();
                // A full page (count equal to pageSize) means more may follow; a shorter page ends
                // load-more.
                activity.loadMoreContainer.loadMoreFinish(activity.coupons.isEmpty(), count >= pageSize);
                break;
            case 252:
                activity.loadMoreContainer.loadMoreFinish(activity.coupons.isEmpty(), false);
                activity.showOtherLoginDialog();
                break;
            default:
                activity.loadMoreContainer.loadMoreFinish(activity.coupons.isEmpty(), false);
                activity.showMessage(header.optString("info"));
                break;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Passes true as the last argument so loading can be tried again after a network failure.
        activity.loadMoreContainer.loadMoreFinish(activity.coupons.isEmpty(), true);
        Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFinish() {
        // onFinish runs after both success and failure, so the refresh indicator always stops.
        activity.ptrFrame.refreshComplete();
    }
}
