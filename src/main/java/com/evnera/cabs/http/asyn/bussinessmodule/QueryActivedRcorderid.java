/*
 * Asks for the user's active order id by GET to the fixed path rcorder/queryActivedRcorderid.htm
 * under the server URL, sending only user id and token besides the common version fields.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class QueryActivedRcorderid extends BaseNetwork {
	public QueryActivedRcorderid(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL, "rcorder",
				"queryActivedRcorderid");
	}

	public void query(String usrid, String token,
			ResponseHandlerInterface responsehandle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		// The handle from atomicGet is not passed back, so the caller cannot cancel this request.
		atomicGet(params, responsehandle);
	}

}
