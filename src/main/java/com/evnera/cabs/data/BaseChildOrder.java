/*
 * The base for order types that carry car and station details. Subclasses call parse to fill these
 * fields from a server JSON object, and then read them through the getters. Some JSON keys differ
 * from the field names: "currentkm" becomes milesage, "milesrange" becomes milesrest,
 * "maxfeeoneday" becomes maxiumFeeWholeDay and "platenumber" becomes licenceplatenum.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

public abstract class BaseChildOrder {
	/**
	 * A missing string key gives "" and a missing numeric key gives NaN, as the org.json opt
	 * methods do. Nothing here fails on absent fields.
	 */
	protected void parse(JSONObject json) {
		setCarmodel(json.optString("carmodel"));
		setCarbrand(json.optString("carbrand", ""));
		setStationname(json.optString("stationname"));
		setMilesage(json.optDouble("currentkm"));
		setMilesrest(json.optDouble("milesrange"));
		setPriceperhour(json.optDouble("priceperhour"));
		setMaxiumFeeWholeDay(json.optDouble("maxfeeoneday"));
		setLicenceplatenum(json.optString("platenumber"));
	}

	private String stationname;
	private String carmodel;
	private String carbrand;
	private double milesage;

	private double milesrest;
	private double priceperhour;
	private String licenceplatenum;
	private double maxiumFeeWholeDay;

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public String getCarmodel() {
		return carmodel;
	}

	public void setCarmodel(String carmodel) {
		this.carmodel = carmodel;
	}

	public String getCarbrand() {
		return carbrand;
	}

	public void setCarbrand(String carbrand) {
		this.carbrand = carbrand;
	}

	public double getMilesage() {
		return milesage;
	}

	public void setMilesage(double milesage) {
		this.milesage = milesage;
	}

	public double getMilesrest() {
		return milesrest;
	}

	public void setMilesrest(double milesrest) {
		this.milesrest = milesrest;
	}

	public double getPriceperhour() {
		return priceperhour;
	}

	public void setPriceperhour(double priceperhour) {
		this.priceperhour = priceperhour;
	}

	public String getLicenceplatenum() {
		return licenceplatenum;
	}

	public void setLicenceplatenum(String licenceplatenum) {
		this.licenceplatenum = licenceplatenum;
	}

	public double getMaxiumFeeWholeDay() {
		return maxiumFeeWholeDay;
	}

	public void setMaxiumFeeWholeDay(double maxiumFeeWholeDay) {
		this.maxiumFeeWholeDay = maxiumFeeWholeDay;
	}
	
}
