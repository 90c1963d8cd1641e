/*
 * Builds a station search over a map rectangle and hands it to the base class's atomicGet with the
 * handler given at construction. Callers set the bounds, and optionally a car type, before calling
 * query. That call joins the two corners into one semicolon string under the "rect" key.
 */
package com.evnera.cabs.http.asyn.stationmodule;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLngBounds;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Description:查找服务站
 */
public class QueryStationNetwork extends BaseNetwork {

	private ResponseHandlerInterface response;
	private LatLngBounds bounds;
	private String cartype = "";

	public QueryStationNetwork(Context context, ResponseHandlerInterface response) {
		super(context, Constants.CABS_SERVER_URL, "station", "searchStationsByRect");
		this.response = response;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public void setCartype(String cartype){
		this.cartype = cartype;
	}

	/**
	 * The bounds must be set first, or reading bounds.southwest throws NullPointerException. The
	 * order is longitude before latitude, southwest then northeast. For example, a southwest
	 * corner (39.9, 116.3) and a northeast corner (40.0, 116.5) give "116.3;39.9;116.5;40.0".
	 */
	public void query() {
		RequestParams request = new RequestParams();
		StringBuffer rectStr = new StringBuffer();
		rectStr.append(bounds.southwest.longitude).append(";");
		rectStr.append(bounds.southwest.latitude).append(";");
		rectStr.append(bounds.northeast.longitude).append(";");
		rectStr.append(bounds.northeast.latitude);
		request.add("rect", rectStr.toString());
		// TextUtils.isEmpty is true for both null and "", so in either case the cartype field is
		// left out of the request.
		if(!TextUtils.isEmpty(cartype)){
			request.add("cartype", cartype);
		}
		atomicGet(request,response);
	}

}
