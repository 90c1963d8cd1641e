/*
 * Holds a short summary of one car-usage record, built from a server JSON object by create. The
 * JSON keys "price", "usagecartime" and "platenum" fill priceperhour, usecartime and
 * licenceplatenum. The other keys match the field names. With org.json opt defaults, a missing
 * string gives "", a missing time or minute count gives 0, and a missing price or amount gives
 * NaN. The object does no further checks or calculations.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

public class CabUsageOutline {
	private String rcorderid;//随车订单ID
	private String rurorderid;//使用记录ID
	private String licenceplatenum;//车辆车牌号
	private long pickcartime;//取车时间
	private long returncartime;//还车时间
	private int usecartime;//用车时间：分钟
	private double priceperhour;//用车费用[元/小时]
	private double paymoney;//应付金额[元]
	
	/**
	 * The fields are read in any order, because each key is independent.
	 */
	public static CabUsageOutline create(JSONObject jo){
		CabUsageOutline rucOutline = new CabUsageOutline();
		rucOutline.setPickcartime(jo.optLong("pickcartime"));
		rucOutline.setPriceperhour(jo.optDouble("price"));
		rucOutline.setRurorderid(jo.optString("rurorderid"));
		rucOutline.setUsecartime(jo.optInt("usagecartime"));
		rucOutline.setLicenceplatenum(jo.optString("platenum"));
		rucOutline.setRcorderid(jo.optString("rcorderid"));
		rucOutline.setReturncartime(jo.optLong("returncartime"));
		rucOutline.setPaymoney(jo.optDouble("paymoney"));
		return rucOutline;
	}
	
	public String getRcorderid() {
		return rcorderid;
	}
	public void setRcorderid(String rcorderid) {
		this.rcorderid = rcorderid;
	}
	public String getRurorderid() {
		return rurorderid;
	}
	public void setRurorderid(String rurorderid) {
		this.rurorderid = rurorderid;
	}
	public String getLicenceplatenum() {
		return licenceplatenum;
	}
	public void setLicenceplatenum(String licenceplatenum) {
		this.licenceplatenum = licenceplatenum;
	}
	public long getPickcartime() {
		return pickcartime;
	}
	public void setPickcartime(long pickcartime) {
		this.pickcartime = pickcartime;
	}
	public long getReturncartime() {
		return returncartime;
	}
	public void setReturncartime(long returncartime) {
		this.returncartime = returncartime;
	}
	public int getUsecartime() {
		return usecartime;
	}
	public void setUsecartime(int usecartime) {
		this.usecartime = usecartime;
	}
	public double getPriceperhour() {
		return priceperhour;
	}
	public void setPriceperhour(double priceperhour) {
		this.priceperhour = priceperhour;
	}
	/**
	 * NaN when "paymoney" was missing from the source JSON.
	 */
	public double getPaymoney() {
		return paymoney;
	}
	public void setPaymoney(double paymoney) {
		this.paymoney = paymoney;
	}
	
	
}
