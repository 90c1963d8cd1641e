/*
 * Describes one service option, with its name, code, cost, type and forced flag. It is built from
 * a JSON object by create, which copies each key into the field of the same name, and is otherwise
 * read and written through plain accessors.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

public class ServiceInfo {
	private String serviceid;// 服务配置编号
	private String servicename;// 服务名称
	private String servicecode;// 服务代码
	private String servicedesc;// 服务描述
	/**
	 * Read with optDouble, so a missing cost is NaN, not 0.
	 */
	private double servicecost;// 服务价格
	private int servicetype;// 服务类型
	/**
	 * Kept as the int sent under "isforced", with no conversion to boolean; it is 0 when the key
	 * is missing.
	 */
	private int isforced;// 是否必须
	private String detailurl;// 服务详情链接
	private String servicedetails;// 服务详情

	public static ServiceInfo create(JSONObject json) {
		// Missing string keys become empty strings rather than null. A caller that tests detailurl
		// or servicedetails for null will therefore never detect an absent value.
		ServiceInfo srvInfo = new ServiceInfo();
		srvInfo.setServiceid(json.optString("serviceid"));
		srvInfo.setServicename(json.optString("servicename"));
		srvInfo.setServicecode(json.optString("servicecode"));
		srvInfo.setServicedesc(json.optString("servicedesc"));
		srvInfo.setServicecost(json.optDouble("servicecost"));
		srvInfo.setServicetype(json.optInt("servicetype"));
		srvInfo.setIsforced(json.optInt("isforced"));
		srvInfo.setDetailurl(json.optString("detailurl"));
		srvInfo.setServicedetails(json.optString("servicedetails"));
		return srvInfo;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

	public String getServicename() {
		return servicename;
	}

	public void setServicename(String servicename) {
		this.servicename = servicename;
	}

	public String getServicecode() {
		return servicecode;
	}

	public void setServicecode(String servicecode) {
		this.servicecode = servicecode;
	}

	public String getServicedesc() {
		return servicedesc;
	}

	public void setServicedesc(String servicedesc) {
		this.servicedesc = servicedesc;
	}

	public double getServicecost() {
		return servicecost;
	}

	public void setServicecost(double servicecost) {
		this.servicecost = servicecost;
	}

	public int getServicetype() {
		return servicetype;
	}

	public void setServicetype(int servicetype) {
		this.servicetype = servicetype;
	}

	public int getIsforced() {
		return isforced;
	}

	public void setIsforced(int isforced) {
		this.isforced = isforced;
	}

	public String getDetailurl() {
		return detailurl;
	}

	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}

	public String getServicedetails() {
		return servicedetails;
	}

	public void setServicedetails(String servicedetails) {
		this.servicedetails = servicedetails;
	}

}
