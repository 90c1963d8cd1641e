/*
 * Lists the cars at one station by GET to the fixed path rccar/searchStationCarList.htm under the
 * server URL.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class QueryCarInStation extends BaseNetwork {
	public QueryCarInStation(Context ctx) {
		super(ctx, Constants.CABS_SERVER_URL, "rccar", "searchStationCarList");
	}

	public void query(String stationId, ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		// Only the station id is sent besides the common version fields; no user id or token goes
		// with it.
		params.add("stationid", stationId);

		atomicGet(params, handler);
	}
}
