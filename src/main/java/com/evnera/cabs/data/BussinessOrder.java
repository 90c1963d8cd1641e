/*
 * Holds one business order as parsed from a server JSON object. create reads every scalar field
 * with org.json opt methods, so missing keys give defaults instead of errors. It parses the nested
 * car object through CarBean.create and each service entry through ServiceInfo.create. Everything
 * else is plain getters and setters.
 */
package com.evnera.cabs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BussinessOrder {
	private String orderid;//订单ID
	private String carid;//车辆ID
	private String userid;//用户ID
	private String useraccid;//用户绑定的登录后的账号
	private String stationid;
	private String stationname;
	private long starttime;//订单开始时间
	private long endtime;//订单结束时间
	private int orderstate;//订单状态
	private int renttype; //租车方式： 0:时租 1:日租
	private int pickcartype;//取车方式：0：现场取车；1：送车上门
	private int returncartype;//还车方式：0：现场还车；1：上门取车
	private int assitquery;//违章查询协助：0:不需要协助查询；1：需要协助查询
	private int ispeccancy;//是否有违章信息：0:没有违章；1：有违章
	private int ifhasaccident;//是否有事故：0：无事故；1：有事故
	private int ifhasfaulty;//是否有故障：0：无故障；1：有故障
	private int ifusedcoupon;//是否使用优惠券: 0：不使用; 1：使用
	private double splitrate;//车主分成比例
	private double rentmoney;//租金费用
	private double attachmoney;//附加费用
	private double couponmoney;//使用优惠券减免的租金
	private double payamount;//支付金额
	private int servicenum;//服务订单数量
	private String activedorderid;//已经激活的订单
	private CarBean carInfo;
	private List<ServiceInfo> servicelist;
	
	public static BussinessOrder create(JSONObject json){
		BussinessOrder bussOrder = new BussinessOrder();
		// The order ID comes from the key "rcorderid", the user ID from "cduserid" and the order
		// state from "orderstatus". The other keys match the field names.
		bussOrder.setOrderid(json.optString("rcorderid"));
		bussOrder.setCarid(json.optString("carid"));
		bussOrder.setUserid(json.optString("cduserid"));
		bussOrder.setUseraccid(json.optString("useraccid"));
		bussOrder.setStationid(json.optString("stationid"));
		bussOrder.setStationname(json.optString("stationname"));
		// A missing time gives 0, and a missing int flag or count also gives 0.
		bussOrder.setStarttime(json.optLong("starttime"));
		bussOrder.setEndtime(json.optLong("endtime"));
		bussOrder.setOrderstate(json.optInt("orderstatus"));
		bussOrder.setRenttype(json.optInt("renttype"));
		bussOrder.setPickcartype(json.optInt("pickcartype"));
		bussOrder.setReturncartype(json.optInt("returncartype"));
		bussOrder.setAssitquery(json.optInt("assitquery"));
		bussOrder.setIspeccancy(json.optInt("ispeccancy"));
		bussOrder.setIfhasaccident(json.optInt("ifhasaccident"));
		bussOrder.setIfhasfaulty(json.optInt("ifhasfaulty"));
		bussOrder.setIfusedcoupon(json.optInt("ifusedcoupon"));
		// A missing money or rate key gives NaN, not 0, so sums that use these values become NaN.
		bussOrder.setSplitrate(json.optDouble("splitrate"));
		bussOrder.setRentmoney(json.optDouble("rentmoney"));
		bussOrder.setAttachmoney(json.optDouble("attachmoney"));
		bussOrder.setCouponmoney(json.optDouble("couponmoney"));
		bussOrder.setPayamount(json.optDouble("payamount"));
		// servicenum is stored as sent. It is not checked against the size of the parsed service
		// list.
		bussOrder.setServicenum(json.optInt("servicenum"));
		bussOrder.setActivedorderid(json.optString("activedorderid"));
		
		// carInfo is set only when "carinfo" is a JSON object. Otherwise it stays null.
		JSONObject carinfoJson = json.optJSONObject("carinfo");
		if (carinfoJson != null) {
			bussOrder.setCarInfo(CarBean.create(carinfoJson));
		}
		
		// The service list is always set to a non-null list, which is empty when "servicelist" is
		// missing.
		JSONArray serArray = json.optJSONArray("servicelist");
		List<ServiceInfo> serviceInfoList = new ArrayList<ServiceInfo>();
		if (serArray != null) {
			for (int i = 0; i < serArray.length(); i++) {
				// Entries are added in array order, one per array element.
				serviceInfoList.add(ServiceInfo.create(serArray.optJSONObject(i)));
			}
		}
		bussOrder.setServicelist(serviceInfoList);
		return bussOrder;
	}
	
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getCarid() {
		return carid;
	}
	public void setCarid(String carid) {
		this.carid = carid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUseraccid() {
		return useraccid;
	}
	public void setUseraccid(String useraccid) {
		this.useraccid = useraccid;
	}

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public String getStationname() {
		return stationname;
	}
	public void setStationname(String stationname) {
		this.stationname = stationname;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public int getOrderstate() {
		return orderstate;
	}
	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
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
	public int getReturncartype() {
		return returncartype;
	}
	public void setReturncartype(int returncartype) {
		this.returncartype = returncartype;
	}
	public int getAssitquery() {
		return assitquery;
	}
	public void setAssitquery(int assitquery) {
		this.assitquery = assitquery;
	}
	public int getIspeccancy() {
		return ispeccancy;
	}
	public void setIspeccancy(int ispeccancy) {
		this.ispeccancy = ispeccancy;
	}
	public int getIfhasaccident() {
		return ifhasaccident;
	}
	public void setIfhasaccident(int ifhasaccident) {
		this.ifhasaccident = ifhasaccident;
	}
	public int getIfhasfaulty() {
		return ifhasfaulty;
	}
	public void setIfhasfaulty(int ifhasfaulty) {
		this.ifhasfaulty = ifhasfaulty;
	}
	public int getIfusedcoupon() {
		return ifusedcoupon;
	}
	public void setIfusedcoupon(int ifusedcoupon) {
		this.ifusedcoupon = ifusedcoupon;
	}
	public double getSplitrate() {
		return splitrate;
	}
	public void setSplitrate(double splitrate) {
		this.splitrate = splitrate;
	}
	public double getRentmoney() {
		return rentmoney;
	}
	public void setRentmoney(double rentmoney) {
		this.rentmoney = rentmoney;
	}
	public double getAttachmoney() {
		return attachmoney;
	}
	public void setAttachmoney(double attachmoney) {
		this.attachmoney = attachmoney;
	}
	public double getCouponmoney() {
		return couponmoney;
	}
	public void setCouponmoney(double couponmoney) {
		this.couponmoney = couponmoney;
	}
	public double getPayamount() {
		return payamount;
	}
	public void setPayamount(double payamount) {
		this.payamount = payamount;
	}
	public int getServicenum() {
		return servicenum;
	}

	public void setServicenum(int servicenum) {
		this.servicenum = servicenum;
	}

	public String getActivedorderid() {
		return activedorderid;
	}

	public void setActivedorderid(String activedorderid) {
		this.activedorderid = activedorderid;
	}

	/**
	 * After create this is never null, but setServicelist can replace it with any value.
	 */
	public List<ServiceInfo> getServicelist() {
		return servicelist;
	}

	public void setServicelist(List<ServiceInfo> servicelist) {
		this.servicelist = servicelist;
	}

	
	/**
	 * Null when the source JSON had no "carinfo" object.
	 */
	public CarBean getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(CarBean carInfo) {
		this.carInfo = carInfo;
	}

	
}
