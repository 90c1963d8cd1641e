/*
 * Holds one rental usage order record, tied to its rental order by rcorderid and to a car by
 * carid. create fills the inherited BaseChildOrder part from the nested "baseinfo" object, then
 * reads this record's own fields from the top level of the same JSON. Everything else is getters
 * and setters over those fields.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

public class RentCarUsageOrder extends BaseChildOrder {
	private String rurorderid;// 租车使用单编号
	private String rcorderid;// 租车单编号
	private String carid;// 车辆编号
	private int orderstatus;// 订单状态
	private int ordertype;// 订单类型
	private String ordername;// 订单名称
	private String rentoutskid;// 转租出/入单客户
	private long starttime;// 开始时间
	private int reducetime;// 减免时间
	/**
	 * A double read from "splitrate"; it is NaN rather than 0 when the key is missing.
	 */
	private double splitrate;// 分成比率
	private int usagecartime;// 使用时间
	/**
	 * The int value sent under "usageorder". A missing key gives 0, which cannot be told apart
	 * from an explicit 0.
	 */
	private int usageorder;// 使用单顺序
	private String stationid;// 停留点编号
	/**
	 * Read from "rentcost" with optDouble, so a missing value is NaN and will turn any arithmetic
	 * on it into NaN.
	 */
	private double rentcost;// 当前费用

	public static RentCarUsageOrder create(JSONObject json) {
		RentCarUsageOrder ruorder = new RentCarUsageOrder();
		// optJSONObject returns null when "baseinfo" is absent or is not an object, and that null
		// is passed straight to parse. What the inherited fields hold in that case depends
		// entirely on parse.
		ruorder.parse(json.optJSONObject("baseinfo"));
		// The remaining keys come from the outer object, not from baseinfo. Their order is free
		// because each setter only assigns.
		ruorder.setOrderstatus(json.optInt("orderstatus"));
		ruorder.setStarttime(json.optLong("starttime"));
		ruorder.setRurorderid(json.optString("rurorderid"));
		ruorder.setOrdertype(json.optInt("ordertype"));
		ruorder.setSplitrate(json.optDouble("splitrate"));
		ruorder.setRentoutskid(json.optString("rentoutskid"));
		ruorder.setStationid(json.optString("stationid"));
		ruorder.setUsagecartime(json.optInt("usagecartime"));
		ruorder.setOrdername(json.optString("ordername"));
		ruorder.setUsageorder(json.optInt("usageorder"));
		ruorder.setRcorderid(json.optString("rcorderid"));
		ruorder.setRentcost(json.optDouble("rentcost"));
		ruorder.setReducetime(json.optInt("reducetime"));
		ruorder.setCarid(json.optString("carid"));
		return ruorder;
	}

	public String getRurorderid() {
		return rurorderid;
	}

	public void setRurorderid(String rurorderid) {
		this.rurorderid = rurorderid;
	}

	public String getRcorderid() {
		return rcorderid;
	}

	public void setRcorderid(String rcorderid) {
		this.rcorderid = rcorderid;
	}

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public String getRentoutskid() {
		return rentoutskid;
	}

	public void setRentoutskid(String rentoutskid) {
		this.rentoutskid = rentoutskid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public int getReducetime() {
		return reducetime;
	}

	public void setReducetime(int reducetime) {
		this.reducetime = reducetime;
	}

	public double getSplitrate() {
		return splitrate;
	}

	public void setSplitrate(double splitrate) {
		this.splitrate = splitrate;
	}

	public int getUsagecartime() {
		return usagecartime;
	}

	public void setUsagecartime(int usagecartime) {
		this.usagecartime = usagecartime;
	}

	public int getUsageorder() {
		return usageorder;
	}

	public void setUsageorder(int usageorder) {
		this.usageorder = usageorder;
	}

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public double getRentcost() {
		return rentcost;
	}

	public void setRentcost(double rentcost) {
		this.rentcost = rentcost;
	}
}
