package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GetCarNetwork extends BaseNetwork {
	public GetCarNetwork(Context ctx) {
		super(ctx, "http://203.0.113.10:8080/microcabs",  "rcorder", "scanCodePickCar");
	}

	public void query(String usrid, String token, String rcorderid, String skid, JsonHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		params.add("rcorderid", rcorderid);
		params.add("skid", skid);	
		atomicGet(params, handle);
	}
}
