/*
 * Represents one rental station as a ClusterItem whose position and Marker feed map clustering.
 * The static create method turns a station's JSON object into a new instance. Besides position and
 * marker, the fields hold the station's address parts, owner, phone, photo, state, service hours
 * and car counts.
 */
package com.evnera.cabs.data;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evnera.cabs.amap.cluster.ClusterItem;

import org.json.JSONObject;

/**
 * 租车网点，地图上的一个聚合点
 */
public class StationGraphic implements ClusterItem {
	/**
	 * Set only by the constructor; there is no setter.
	 */
	private LatLng position;
	/**
	 * Null until setMarker is called.
	 */
	private Marker marker;
	private String id;
	private String name;
	private String city;
	private String district;
	private String street;
	private String address;
	private String owner;
	private int ownerType;
	private String telephone;
	private String photo;
	private int state;
	private String servicestart;
	private String serviceend;
	private int totalCarNum;
	private int idleCarNum;

	public StationGraphic(LatLng position) {
		this.position = position;
	}

	/**
	 * Missing keys do not throw. optString gives an empty string and optInt gives 0, so car counts
	 * default to 0, while optDouble gives NaN for a missing coordinate.
	 */
	public static StationGraphic create(JSONObject json) {
		StationGraphic station = new StationGraphic(new LatLng(json.optDouble("latitude"),
				json.optDouble("longitude")));
		// JSON keys differ from field names: stationid fills id, staname fills name, league_type
		// fills ownerType and stastatus fills state.
		station.setId(json.optString("stationid"));
		station.setName(json.optString("staname"));
		station.setCity(json.optString("city"));
		station.setDistrict(json.optString("district"));
		station.setStreet(json.optString("street"));
		station.setAddress(json.optString("address"));
		station.setOwner(json.optString("staowner"));
		station.setOwnerType(json.optInt("league_type"));
		station.setTelephone(json.optString("phone"));
		station.setPhoto(json.optString("photo"));
		station.setState(json.optInt("stastatus"));
		// Service start and end are kept as the raw JSON strings, without parsing.
		station.setServicestart(json.optString("service_start"));
		station.setServiceend(json.optString("service_end"));
		// car_num and idle_car_num fill the values returned by getTotalCarNum and getIdleCarNum.
		station.setTotalCarNum(json.optInt("car_num"));
		station.setIdleCarNum(json.optInt("idle_car_num"));
		return station;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	@Override
	public Marker getMarker() {
		return marker;
	}

	@Override
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setServicestart(String servicestart) {
		this.servicestart = servicestart;
	}

	public void setServiceend(String serviceend) {
		this.serviceend = serviceend;
	}

	public int getTotalCarNum() {
		return totalCarNum;
	}

	public void setTotalCarNum(int totalCarNum) {
		this.totalCarNum = totalCarNum;
	}

	public int getIdleCarNum() {
		return idleCarNum;
	}

	public void setIdleCarNum(int idleCarNum) {
		this.idleCarNum = idleCarNum;
	}
}
