/*
 * Requests an authentication code for a phone number by GET to the server URL followed by
 * /utils/getAuthcode.htm, with the common version fields added by BaseNetwork.
 */
package com.evnera.cabs.http.asyn;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UtilsNetwork extends BaseNetwork {
	public UtilsNetwork(Context context) {
		super(context, Constants.CABS_SERVER_URL, "utils");
	}

	public void getAuthcode(String phone, String servicename, boolean check, boolean assertvalue,
			JsonHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("servicename", servicename);
		// Each boolean is sent as the text true or false.
		params.put("checkphone", String.valueOf(check));
		params.put("assertvalue", String.valueOf(assertvalue));
		get("getAuthcode", params, handle);
	}
}
