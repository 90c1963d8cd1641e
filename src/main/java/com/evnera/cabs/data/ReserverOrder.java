/*
 * Holds one reservation order record that extends BaseChildOrder and refers to a rental order by
 * rcorderid and to a reserved car by rescarid. create is the only method that is not an accessor.
 * It first hands the nested "baseinfo" object to the inherited parse, then copies each top-level
 * key into the field of the same name. Absent keys leave empty strings, 0 for int and long fields,
 * and NaN for resordmoney.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

public class ReserverOrder extends BaseChildOrder {
	private String resorderid; // 预约单编号
	private String rcorderid; // 租车单编号
	private String rescarid; // 预约车辆编号
	private int renttype; // 租用类型
	private int pickcartype; // 取车类型
	/**
	 * The three timestamps are longs read with optLong, each 0 when its key is absent.
	 */
	private long submittime; // 提交时间
	private long skconfirmtime; // 网点确认时间
	private long finishtime; // 结束时间
	/**
	 * An int copied as sent; nothing here counts it down or derives it from the timestamps.
	 */
	private int lefttime; // 剩余时间
	private int resordstatus; // 预约单状态
	private String resordinfo; // 预约单取消（结束）信息
	/**
	 * NaN rather than 0 when "resordmoney" is missing.
	 */
	private double resordmoney; // 预约单金额
	private int closetype; // 结单方式

	public static ReserverOrder create(JSONObject json) {
		ReserverOrder rsOrder = new ReserverOrder();
		// When "baseinfo" is missing or is not an object, parse receives null, and the top-level
		// fields below are still filled.
		rsOrder.parse(json.optJSONObject("baseinfo"));
		rsOrder.setResorderid(json.optString("resorderid"));
		rsOrder.setRcorderid(json.optString("rcorderid"));
		rsOrder.setRescarid(json.optString("rescarid"));
		rsOrder.setRenttype(json.optInt("renttype"));
		rsOrder.setPickcartype(json.optInt("pickcartype"));
		rsOrder.setSubmittime(json.optLong("submittime"));
		rsOrder.setSkconfirmtime(json.optLong("skconfirmtime"));
		rsOrder.setFinishtime(json.optLong("finishtime"));
		rsOrder.setLefttime(json.optInt("lefttime"));
		rsOrder.setResordstatus(json.optInt("resordstatus"));
		rsOrder.setResordinfo(json.optString("resordinfo"));
		rsOrder.setResordmoney(json.optDouble("resordmoney"));
		rsOrder.setClosetype(json.optInt("closetype"));
		// No key is checked, so even an empty JSON object yields a ReserverOrder.
		return rsOrder;
	}

	public String getResorderid() {
		return resorderid;
	}

	public void setResorderid(String resorderid) {
		this.resorderid = resorderid;
	}

	public String getRcorderid() {
		return rcorderid;
	}

	public void setRcorderid(String rcorderid) {
		this.rcorderid = rcorderid;
	}

	public String getRescarid() {
		return rescarid;
	}

	public void setRescarid(String rescarid) {
		this.rescarid = rescarid;
	}

	public int getRenttype() {
		return renttype;
	}

	public void setRenttype(int renttype) {
		this.renttype = renttype;
	}

	public int getPickcartype() {
		return pickcartype;
	}

	public void setPickcartype(int pickcartype) {
		this.pickcartype = pickcartype;
	}

	public long getSubmittime() {
		return submittime;
	}

	public void setSubmittime(long submittime) {
		this.submittime = submittime;
	}

	public long getSkconfirmtime() {
		return skconfirmtime;
	}

	public void setSkconfirmtime(long skconfirmtime) {
		this.skconfirmtime = skconfirmtime;
	}

	public long getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(long finishtime) {
		this.finishtime = finishtime;
	}

	public int getLefttime() {
		return lefttime;
	}

	public void setLefttime(int lefttime) {
		this.lefttime = lefttime;
	}

	public int getResordstatus() {
		return resordstatus;
	}

	public void setResordstatus(int resordstatus) {
		this.resordstatus = resordstatus;
	}

	public String getResordinfo() {
		return resordinfo;
	}

	public void setResordinfo(String resordinfo) {
		this.resordinfo = resordinfo;
	}

	public double getResordmoney() {
		return resordmoney;
	}

	public void setResordmoney(double resordmoney) {
		this.resordmoney = resordmoney;
	}

	public int getClosetype() {
		return closetype;
	}

	public void setClosetype(int closetype) {
		this.closetype = closetype;
	}

}
