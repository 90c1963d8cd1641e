/*
 * Books a car by POST to the fixed path rcorder/bookingRccar.htm under the server URL, sending
 * user, token, car, rent type and position fields along with the common version fields.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;

public class PreviewCarNetwork extends BaseNetwork {
	public PreviewCarNetwork(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL, "rcorder","bookingRccar");
	}

	public void query(String userid, String usertoken, String carid, JSONArray services, int renttype, double longitude,
			double latitude, JsonHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.add("userid", userid);
		params.add("token", usertoken);
		params.add("carid", carid);
		// A null services array leaves the field out entirely; otherwise the array goes as its
		// JSON text, such as [1,2].
		if (services != null) {
			params.add("services", services.toString());
		}
		params.add("renttype", String.valueOf(renttype));
		// Doubles go through String.valueOf, so 116.4 is sent as "116.4".
		params.add("longitude", String.valueOf(longitude));
		params.add("latitude", String.valueOf(latitude));
		
		atomicPost(params, handle);
	}
}
