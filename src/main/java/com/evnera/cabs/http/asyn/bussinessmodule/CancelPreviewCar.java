/*
 * Cancels a booking by GET to the fixed path rcorder/cancleBookingRccar.htm under the server URL,
 * sending user id, token and order id.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class CancelPreviewCar extends BaseNetwork {
	public CancelPreviewCar(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL, "rcorder", "cancleBookingRccar");
	}

	public void query(String userid, String usertoken, String rcorderid, ResponseHandlerInterface handle) {
		RequestParams params = new RequestParams();
		params.add("userid", userid);
		params.add("token", usertoken);
		params.add("rcorderid", rcorderid);
		// The RequestHandle that atomicGet returns is discarded, so callers cannot cancel this
		// request.
		atomicGet(params, handle);
	}
}
