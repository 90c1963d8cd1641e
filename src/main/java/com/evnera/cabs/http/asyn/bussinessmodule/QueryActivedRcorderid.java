package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class QueryActivedRcorderid extends BaseNetwork {
	public QueryActivedRcorderid(Context ctx) {
		super(ctx, "http://203.0.113.10:8080/microcabs", "rcorder",
				"queryActivedRcorderid");
	}

	public void query(String usrid, String token,
			ResponseHandlerInterface responsehandle) {
		RequestParams params = new RequestParams();
		params.add("userid", usrid);
		params.add("token", token);
		atomicGet(params, responsehandle);
	}

}
