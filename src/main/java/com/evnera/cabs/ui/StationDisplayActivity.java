/*
 * Shows one station, built from intent extras, on a map view created in code. The camera options
 * depend on that station, so parseStation must run before buildMapOptions. Once the map has
 * loaded, a CabStationLayer takes marker clicks. It passes them to onClick, which forwards them to
 * StationHandler as message 1. Lifecycle calls are passed on to the map view.
 */
package com.evnera.cabs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evnera.cabs.R;
import com.evnera.cabs.amap.cluster.CabStationLayer;
import com.evnera.cabs.amap.cluster.ClusterItem;
import com.evnera.cabs.amap.cluster.ClusterItemClickListener;
import com.evnera.cabs.data.StationGraphic;
import com.evnera.cabs.ui.widget.StationPicker;

public class StationDisplayActivity extends BaseActivity implements AMap.OnMapLoadedListener, ClusterItemClickListener
{
	MapView mapView;

	AMap aMap;

	CabStationLayer stationOverlay;

	StationGraphic station;

	StationPicker stationPicker;

	private ImageButton backButton;

	private TextView titleText;

	int state = 0;

	/**
	 * Receives message 1 from onClick and runs DelayedMoveRunnable after the map loads.
	 */
	private Handler handler = new StationHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_display);
		station = parseStation(getIntent().getExtras());
		FrameLayout container = (FrameLayout) findViewById(R.id.mapContainer);
		mapView = new MapView(this, buildMapOptions());
		container.addView(mapView);
		// Must be called with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(this));
		initMap();
		backButton = ((ImageButton) findViewById(R.id.back_btn));
		backButton.setOnClickListener(new FinishClickListener(this));
		titleText = ((TextView) findViewById(R.id.title_value_text));
		if (station != null) {
			titleText.setText(station.getName());
		}
		stationPicker = new StationPicker(this);
		stationPicker.setCallback(new StationPickCallback(this));
	}

	/**
	 * Centers on the station at zoom 14, or on a fixed point at zoom 10. Tilt and rotate gestures
	 * are turned off.
	 */
	private AMapOptions buildMapOptions()
	{
		CameraPosition.Builder builder = new CameraPosition.Builder();
		if (station != null) {
			builder.target(station.getPosition());
			builder.zoom(14.0F);
		} else {
			builder.target(new LatLng(30.593099D, 114.305393D));
			builder.zoom(10.0F);
		}
		AMapOptions op = new AMapOptions();
		op.camera(builder.build());
		op.tiltGesturesEnabled(false);
		op.rotateGesturesEnabled(false);
		return op;
	}

	private void initMap()
	{
		// The null check means the listeners are set only on the first call.
		if (aMap == null)
		{
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMapClickListener(new MapClickListener(this));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MapView needs each lifecycle call forwarded to it.
		mapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (stationOverlay != null) {
			// The overlay is set only in onMapLoaded, so it can still be null here.
			stationOverlay.destory();
		}
		mapView.onDestroy();
	}

	@Override
	public void onMapLoaded()
	{
		// The layer is created here because the map has to finish loading first. It handles marker
		// clicks and passes item clicks back through onClick.
		stationOverlay = new CabStationLayer(this, aMap, 2);
		aMap.setOnMarkerClickListener(stationOverlay);
		stationOverlay.setOnMarkerCliker(this);
		aMap.stopAnimation();
		if (station != null)
		{
			stationOverlay.updateOrAdd(station);
			stationOverlay.refreshMap();
			// The move runs 100 ms later, after refreshMap has placed the station.
			handler.postDelayed(new DelayedMoveRunnable(this), 100L);
		}
	}

	@Override
	public void onClick(Marker marker, ClusterItem stationData)
	{
		Message msg = handler.obtainMessage(1);
		msg.obj = stationData;
		msg.sendToTarget();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only for request 1 with RESULT_OK, and only when the "activity" extra equals this
		// class's toString form, "class com.evnera.cabs.ui.StationDisplayActivity".
		if ((requestCode == 1) && (data != null) && (getClass().toString().equals(data.getStringExtra("activity"))) && (resultCode == RESULT_OK)) {
			finish();
		}
	}

	private StationGraphic parseStation(Bundle bundle)
	{
		// Any missing number extra reads as 0 or 0.0.
		double lng = bundle.getDouble("longitude");
		double lat = bundle.getDouble("latitude");
		StationGraphic station = new StationGraphic(new LatLng(lat, lng));
		station.setId(bundle.getString("id"));
		station.setName(bundle.getString("name"));
		station.setCity(bundle.getString("city"));
		station.setDistrict(bundle.getString("district"));
		station.setStreet(bundle.getString("street"));
		station.setAddress(bundle.getString("address"));
		station.setOwner(bundle.getString("owner"));
		station.setTelephone(bundle.getString("telephone"));
		station.setPhoto(bundle.getString("photo"));
		station.setState(bundle.getInt("state"));
		station.setOwnerType(bundle.getInt("ownertype"));
		station.setServicestart(bundle.getString("servicestart"));
		station.setServiceend(bundle.getString("serviceend"));
		station.setTotalCarNum(bundle.getInt("totalcarcount"));
		station.setIdleCarNum(bundle.getInt("idlecarcount"));
		return station;
	}
}
