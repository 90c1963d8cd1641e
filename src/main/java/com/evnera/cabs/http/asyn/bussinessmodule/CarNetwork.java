/*
 * Builds request parameters for two car lookups and passes each one, with the caller's response
 * handler, to the inherited get call under a named action. Results reach the caller only through
 * that handler.
 */
package com.evnera.cabs.http.asyn.bussinessmodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class CarNetwork extends BaseNetwork {

	public CarNetwork(Context context) {
		super(context, Constants.CABS_SERVER_URL, "rccar");
	}

	public void getCarsInStation(String stationid, String userid, String token,
			ResponseHandlerInterface responseHandler) {
		RequestParams params = new RequestParams();
		params.add("stationid", stationid);
		// A null user id or token is sent as an empty string rather than left out; stationid is
		// added exactly as given.
		params.add("userid", userid == null ? "" : userid);
		params.add("token", token == null ? "" : token);
		get("searchStationCarList", params, responseHandler);
	}

	public void previewCar(String userid, String token, String carid,
			ResponseHandlerInterface responseHandler) {
		RequestParams params = new RequestParams();
		params.add("userid", userid == null ? "" : userid);
		params.add("token", token == null ? "" : token);
		// carid is added as given, while user id and token get the same null-to-empty handling as
		// in getCarsInStation.
		params.add("carid", carid);
		get("previewRccar", params, responseHandler);
	}
}
