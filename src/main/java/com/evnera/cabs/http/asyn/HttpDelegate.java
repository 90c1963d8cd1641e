/*
 * Starts an asynchronous reverse-geocode lookup with the AMap search SDK; the result arrives later
 * at the listener the caller passes in.
 */
package com.evnera.cabs.http.asyn;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class HttpDelegate {
	public static void getAMapReGeocode(Context ctx, LatLng latlng, String unit, GeocodeSearch.OnGeocodeSearchListener l) {
		GeocodeSearch geoSearch = new GeocodeSearch(ctx);
		geoSearch.setOnGeocodeSearchListener(l);
		LatLonPoint latlonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
		// 2000 is the search radius in metres; unit is passed straight through as the query's
		// third argument.
		RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 2000, unit);
		geoSearch.getFromLocationAsyn(query);
	}
}
