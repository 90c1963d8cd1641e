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
import com.evnera.cabs.map.marker.MarkerData;
import com.evnera.cabs.map.marker.StationMarkerListener;
import com.evnera.cabs.map.marker.StationMarkerManager;
import com.evnera.cabs.model.Station;
import com.evnera.cabs.ui.widget.StationPicker;

public class StationDisplayActivity extends BaseActivity implements AMap.OnMapLoadedListener, StationMarkerListener
{
	MapView mapView;

	private AMap aMap;

	StationMarkerManager stationOverlay;

	Station station;

	StationPicker stationPicker;

	private ImageButton backButton;

	private TextView titleText;

	int state = 0;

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
		mapView.onCreate(savedInstanceState);
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(this));
		initMap();
		backButton = ((ImageButton) findViewById(R.id.back_btn));
		backButton.setOnClickListener(new BackClickListener2(this));
		titleText = ((TextView) findViewById(R.id.title_value_text));
		if (station != null) {
			titleText.setText(station.getName());
		}
		stationPicker = new StationPicker(this);
		stationPicker.setCallback(new StationPickCallback(this));
	}

	private AMapOptions buildMapOptions()
	{
		CameraPosition.Builder builder = new CameraPosition.Builder();
		if (station != null) {
			builder.target(station.getLatLng());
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
			stationOverlay.destroy();
		}
		mapView.onDestroy();
	}

	@Override
	public void onMapLoaded()
	{
		stationOverlay = new StationMarkerManager(this, aMap, 2);
		stationOverlay.init();
		aMap.setOnMarkerClickListener(stationOverlay);
		stationOverlay.setMarkerListener(this);
		aMap.stopAnimation();
		if (station != null)
		{
			stationOverlay.showStation(station);
			handler.postDelayed(new DelayedMoveRunnable(this), 100L);
		}
	}

	@Override
	public void onMarkerInfoSelected(Marker marker, MarkerData stationData)
	{
		Message msg = handler.obtainMessage(1);
		msg.obj = ((Station) stationData);
		msg.sendToTarget();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1) && (data != null) && (getClass().toString().equals(data.getStringExtra("activity"))) && (resultCode == -1)) {
			finish();
		}
	}

	private Station parseStation(Bundle bundle)
	{
		Station station = new Station();
		station.setStoreAccId(bundle.getString("storeaccid"));
		station.setId(bundle.getString("id"));
		station.setName(bundle.getString("name"));
		station.setProvince(bundle.getString("province"));
		station.setCityCode(bundle.getInt("citycode"));
		station.setCity(bundle.getString("city"));
		station.setDistrict(bundle.getString("district"));
		station.setStreet(bundle.getString("street"));
		station.setAddress(bundle.getString("address"));
		double lng = bundle.getDouble("longitude");
		double lat = bundle.getDouble("latitude");
		station.setLatLng(new LatLng(lat, lng));
		station.setOwner(bundle.getString("owner"));
		station.setTelephone(bundle.getString("telephone"));
		station.setPhoto(bundle.getString("photo"));
		station.setState(bundle.getInt("state"));
		station.setOwnerType(bundle.getInt("ownertype"));
		station.setServiceStart(bundle.getString("servicestart"));
		station.setServiceEnd(bundle.getString("serviceend"));
		station.setTotalCarCount(bundle.getInt("totalcarcount"));
		station.setIdleCarCount(bundle.getInt("idlecarcount"));
		station.setRate(bundle.getDouble("rate"));
		return station;
	}
}
