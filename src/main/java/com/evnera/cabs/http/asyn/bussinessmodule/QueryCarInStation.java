package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class QueryCarInStation extends BaseNetwork {
	public QueryCarInStation(Context ctx) {
		super(ctx, "http://203.0.113.10:8080/microcabs", "rccar", "searchStationCarList");
	}

	public void query(String stationId, ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.add("stationid", stationId);

		atomicGet(params, handler);
	}
}
