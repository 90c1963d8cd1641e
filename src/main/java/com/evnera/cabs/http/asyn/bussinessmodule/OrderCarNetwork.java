/*
 * Wraps several order actions under the rcorder module: fetching active order details,
 * scan-to-return, previewing payment, paying and checking a payment result. Built with the
 * three-argument constructor, so each method names its action and BaseNetwork's get turns it into
 * the server URL followed by /rcorder/action.htm. Every call sends user id and token and goes out
 * as GET.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;

public class OrderCarNetwork extends BaseNetwork {
	public OrderCarNetwork(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL, "rcorder");
	}

	public void queryOrderByOrderID(String usrid, String token, String rcorderid, long serialno,
			ResponseHandlerInterface handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("rcorderid", rcorderid);
		// serialno is sent as decimal text, so 42 becomes "42"; QueryRcorderDetails reaches the
		// same URL with the same fields.
		params.add("serialno", String.valueOf(serialno));
		get("queryRcorderActivedDetails", params, handle);
	}

	public void scanCodeReturnCar(String usrid, String token, String rcorderid, ResponseHandlerInterface handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("rcorderid", rcorderid); 
		get("scanCodeReturnCar", params, handle);
	}

	public void generatePayinfo(String usrid, String token, String cabsOrderid, ResponseHandlerInterface handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("rcorderid", cabsOrderid);
		get("previewRcorderPayinfo", params, handle);
	}

	public void pay(String usrid, String token, String rcorderid, List<String> couponids, int paytype,
			ResponseHandlerInterface handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("rcorderid", rcorderid);

		// Coupon ids are joined with semicolons, so [a, b, c] gives a;b;c; a null or empty list
		// still sends couponids, as an empty string.
		StringBuffer valCouponids = new StringBuffer("");
		if (couponids != null && !couponids.isEmpty()) {
			for (int i = 0; i < couponids.size(); i++) {
				if (i != 0) {
					valCouponids.append(";");
				}
				valCouponids.append(couponids.get(i));
			}
		}
		params.add("couponids", valCouponids.toString());
		// paytype is added from an int, unlike the other fields, which are added as strings.
		params.put("paytype", paytype);
		get("payRcorder", params, handle);
	}

	public void queryPayResult(String usrid, String token, String payorderid, ResponseHandlerInterface handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("payorderid", payorderid);
		get("queryPayResult", params, handle);
	}
}
