/*
 * Fetches a car's details by GET to the fixed path rccar/previewRccar.htm under the server URL;
 * the request carries user id, token and car id, and BaseNetwork adds ostype, version and
 * versionCode.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class QueryCarDetails extends BaseNetwork {
	public QueryCarDetails(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL, "rccar", "previewRccar");
	}

	public void query(String usrid, String token, String carid, JsonHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("carid", carid);
		atomicGet(params, handle);
	}

}
