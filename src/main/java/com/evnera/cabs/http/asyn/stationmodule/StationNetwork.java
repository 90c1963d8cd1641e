/*
 * Wraps requests to the "station" module of the server. Each method builds RequestParams and sends
 * them through the base class's get, naming the action as the first argument. It covers a
 * database-version check and a rectangle search. The class holds no state of its own beyond what
 * BaseNetwork keeps.
 */
package com.evnera.cabs.http.asyn.stationmodule;

import android.content.Context;

import com.amap.api.maps.model.LatLngBounds;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class StationNetwork extends BaseNetwork {

	public StationNetwork(Context context) {
		super(context, Constants.CABS_SERVER_URL, "station");
	}
	
	/**
	 * Sends the client's current station database version as "clientversion" to the
	 * checkRcstationsDBVersion action. The response goes to the given handler.
	 */
	public void checkStationDBVersion(String currentVersion, ResponseHandlerInterface response){
		RequestParams request = new RequestParams();
		request.add("clientversion", currentVersion);
		get("checkRcstationsDBVersion", request, response);
	}
	
	public void queryStationsByKeywords(String keywords, int citycode, int offset, int pageSize){
		RequestParams requests = new RequestParams();
		requests.add("keywords", keywords);
		requests.add("citycode", String.valueOf(citycode));
		requests.add("offset", String.valueOf(offset));
		requests.add("", "");		
	}
	
	/**
	 * The rect string here puts latitude before longitude, with six decimals from %f. For example,
	 * corners (39.9, 116.3) and (40.0, 116.5) give "39.900000;116.300000;40.000000;116.500000".
	 */
	public void queryStations(LatLngBounds bounds, ResponseHandlerInterface response){
		RequestParams requests = new RequestParams();
		requests.add("rect", 
				String.format("%f;%f;%f;%f", bounds.southwest.latitude, 
						bounds.southwest.longitude, bounds.northeast.latitude, 
						bounds.northeast.longitude));
		get("searchStationsByRect", requests, response);
	}

}
