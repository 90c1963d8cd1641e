/*
 * Holds one car's description, pricing, status and map position, filled field by field from a
 * server JSON object by the static factory create, with plain getters and setters for everything
 * else. Each value is read with an org.json opt method, so a missing key never throws. Instead it
 * leaves an empty string, 0 for int and long fields, or NaN for double fields. The position is the
 * only derived field: it is built as an AMap LatLng from two separate coordinate keys.
 */
package com.evnera.cabs.data;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

public class CarBean {
	private String id;
	private String licencePlateNum;// 车牌号
	private double mileage;// 里程
	private int state;// 车辆可用状态
	private String stationId;// 车辆所属配点编号
	private String stationName;// 车辆所属配点名称
	private String carBrand;// 车辆品牌
	private String carModel;// 车辆型号
	private String carColor;// 车辆颜色
	private String ownedCity;// 所属城市
	private String carOwner;// 车辆所有人
	private String carPhoto;// 车辆车图
	private int ownerShip;// 车辆归属权
	/**
	 * A long read with optLong, so it is 0 both when the key is absent and when the server sends
	 * 0.
	 */
	private long intoServTime;// 入服时间
	private double milesRange;// 续驶里程
	private double pricePerHour;// 每小时价格
	private double maxFeeOneDay;// 每天最高价格
	private int plugType;// 充电头类型
	private int carType;// 车辆类型
	private int transType;// 传送类型
	private int powerType;// 动力类型
	/**
	 * Kept as the raw int from "hastrunk"; nothing here turns it into a boolean.
	 */
	private int hasTrunk;// 是否有后备箱
	private double currentSpeed;// 当前时速
	/**
	 * Set only by create or by setPosition, and never recomputed from any other field.
	 */
	private LatLng position;// 经纬度位置
	/**
	 * Read from "currentsoc"; like every double that create fills, it stays NaN rather than 0 when
	 * the key is missing.
	 */
	private double currentSoc;// 电池当前电量

	/**
	 * 从JSON类型构建对象
	 */
	public static CarBean create(JSONObject json) {
		// Each setter below reads a lowercase JSON key that need not match the field name. For
		// example, "platenumber" feeds licencePlateNum and "currentkm" feeds mileage, so renaming
		// a field does not change the key it is read from. The setters only assign, so the order
		// of these calls does not matter.
		CarBean car = new CarBean();
		// 车辆所属网点编号
		car.setStationId(json.optString("stationid"));
		// 车辆所属网点名称
		car.setStationName(json.optString("stationname"));
		// 车辆品牌
		car.setCarBrand(json.optString("carbrand"));
		// 车辆型号
		car.setCarModel(json.optString("carmodel"));
		// 车辆颜色
		car.setCarColor(json.optString("carcolor"));
		// 车牌号码
		car.setLicencePlateNum(json.optString("platenumber"));
		// 所属城市
		car.setOwnedCity(json.optString("ownedcity"));
		// 当前公里数
		car.setMileage(json.optDouble("currentkm"));
		// 车辆所有人
		car.setCarOwner(json.optString("carowner"));
		// 车辆拥有权
		car.setOwnerShip(json.optInt("ownership"));
		// 车图URI
		car.setCarPhoto(json.optString("carphoto"));
		// 当前续航里程数
		car.setMilesRange(json.optDouble("milesrange"));
		// 车辆状态
		car.setState(json.optInt("state"));
		// 投入运营时间
		car.setIntoServTime(json.optLong("intoservtime"));
		// 当前价格
		car.setPricePerHour(json.optDouble("priceperhour"));
		// 日租用最高价格
		car.setMaxFeeOneDay(json.optDouble("maxfeeoneday"));
		// 车辆充电介面
		car.setPlugType(json.optInt("plugtype"));
		// 车辆类型
		car.setCarType(json.optInt("cartype"));
		// 变速方式
		car.setTransType(json.optInt("transtype"));
		// 发动机类型
		car.setPowerType(json.optInt("powertype"));
		// 是否有后备箱
		car.setHasTrunk(json.optInt("hastrunk"));
		// 当前车速
		car.setCurrentSpeed(json.optDouble("currentspeed"));
		// LatLng对象，要注意经度纬度的顺序
		double longitude = json.optDouble("longitude");
		double latitude = json.optDouble("latitude");
		// The JSON sends longitude and latitude as separate keys, but LatLng takes latitude first.
		// A payload with longitude 121.4 and latitude 31.2 therefore becomes LatLng(31.2, 121.4).
		// A missing coordinate arrives here as NaN and is handed to the constructor as it is.
		car.setPosition(new LatLng(latitude, longitude));
		car.setCurrentSoc(json.optDouble("currentsoc"));
		// 车辆编号
		car.setId(json.optString("id"));
		// No key is required, so a JSON object with none of them still yields a CarBean. For int
		// and long fields, a missing key and a sent 0 look the same, while for double fields a
		// missing key shows as NaN.
		return car;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLicencePlateNum() {
		return licencePlateNum;
	}

	public void setLicencePlateNum(String licencePlateNum) {
		this.licencePlateNum = licencePlateNum;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getOwnedCity() {
		return ownedCity;
	}

	public void setOwnedCity(String ownedCity) {
		this.ownedCity = ownedCity;
	}

	public String getCarOwner() {
		return carOwner;
	}

	public void setCarOwner(String carOwner) {
		this.carOwner = carOwner;
	}

	public String getCarPhoto() {
		return carPhoto;
	}

	public void setCarPhoto(String carPhoto) {
		this.carPhoto = carPhoto;
	}

	public int getOwnerShip() {
		return ownerShip;
	}

	public void setOwnerShip(int ownerShip) {
		this.ownerShip = ownerShip;
	}

	public long getIntoServTime() {
		return intoServTime;
	}

	public void setIntoServTime(long intoServTime) {
		this.intoServTime = intoServTime;
	}

	public double getMilesRange() {
		return milesRange;
	}

	public void setMilesRange(double milesRange) {
		this.milesRange = milesRange;
	}

	public double getPricePerHour() {
		return pricePerHour;
	}

	public void setPricePerHour(double pricePerHour) {
		this.pricePerHour = pricePerHour;
	}

	public double getMaxFeeOneDay() {
		return maxFeeOneDay;
	}

	public void setMaxFeeOneDay(double maxFeeOneDay) {
		this.maxFeeOneDay = maxFeeOneDay;
	}

	public int getPlugType() {
		return plugType;
	}

	public void setPlugType(int plugType) {
		this.plugType = plugType;
	}

	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public int getPowerType() {
		return powerType;
	}

	public void setPowerType(int powerType) {
		this.powerType = powerType;
	}

	public int getHasTrunk() {
		return hasTrunk;
	}

	public void setHasTrunk(int hasTrunk) {
		this.hasTrunk = hasTrunk;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public double getCurrentSoc() {
		return currentSoc;
	}

	public void setCurrentSoc(double currentSoc) {
		this.currentSoc = currentSoc;
	}
}
