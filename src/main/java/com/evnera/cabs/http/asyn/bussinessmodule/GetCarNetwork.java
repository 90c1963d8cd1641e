/*
 * Sends a scan-to-pick-up request by GET to the fixed path rcorder/scanCodePickCar.htm under the
 * server URL, with user id, token, order id and skid plus the common version fields.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GetCarNetwork extends BaseNetwork {
	public GetCarNetwork(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL,  "rcorder", "scanCodePickCar");
	}

	public void query(String usrid, String token, String rcorderid, String skid, JsonHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("rcorderid", rcorderid);
		params.add("skid", skid);	
		// Uses atomicGet because the four-argument constructor already fixed the URL.
		atomicGet(params, handle);
	}
}
