/*
 * Fetches an active order's details by GET to the fixed path
 * rcorder/queryRcorderActivedDetails.htm under the server URL, the same URL and fields that
 * OrderCarNetwork.queryOrderByOrderID reaches through its action-based get.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class QueryRcorderDetails extends BaseNetwork {
	public QueryRcorderDetails(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL,  "rcorder","queryRcorderActivedDetails");
	}
	
	public void query(String userid,String usertoken,String rcorderid,long serialno,JsonHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.add("userid", userid);
		params.add("token", usertoken);
		params.add("rcorderid",rcorderid);
		// The long serial number is sent as decimal text.
		params.add("serialno",String.valueOf(serialno));
		atomicGet(params, handle);
	}
}
