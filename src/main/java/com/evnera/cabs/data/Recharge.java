/*
 * Carries one recharge payment order record as sent by the server: ids, type and status codes, the
 * amount, timestamps and payment account details. The static create copies each JSON key into the
 * field of the same name through its setter, and all other members are plain accessors. Values
 * come through org.json opt methods, so absent keys give empty strings, 0 for int and long fields,
 * and NaN for totalfee.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

public class Recharge {
	private String rechagorderid;// 充值订单编号
	private int rechagordertype;// 充值订单类型
	private String rechagdesc;// 充值名称
	/**
	 * Read with optDouble, so it is NaN, not 0, when absent. Any sum taken over several records
	 * becomes NaN if even one of them lacks the key.
	 */
	private double totalfee;// 实际总消费
	private long createtime;// 创建时间
	private String tradeno;// 第三方支付订单号
	private int orderstatus;// 订单状态
	private int handlestatus;// 处理状态
	private long paytime;// 结算时间
	private int paytype;// 支付类型
	private String useaccount;// 支付使用账号
	private String comaccount;// 支付订单对应平台账号
	/**
	 * Stored as the raw string under "payinfo"; create does not parse it any further.
	 */
	private String payinfo;// 支付返回信息
	private String outorderid;// 第三方账单订单号
	private String userid;// 用户编号

	public static Recharge create(JSONObject json) {
		// Here each key matches its field name exactly, unlike CarBean, so adding a field takes
		// one setter call with the same lowercase key.
		Recharge charge = new Recharge();
		charge.setRechagorderid(json.optString("rechagorderid"));
		charge.setRechagordertype(json.optInt("rechagordertype"));
		charge.setRechagdesc(json.optString("rechagdesc"));
		charge.setTotalfee(json.optDouble("totalfee"));
		charge.setCreatetime(json.optLong("createtime"));
		charge.setTradeno(json.optString("tradeno"));
		charge.setOrderstatus(json.optInt("orderstatus"));
		charge.setHandlestatus(json.optInt("handlestatus"));
		charge.setPaytime(json.optLong("paytime"));
		charge.setPaytype(json.optInt("paytype"));
		charge.setUseaccount(json.optString("useaccount"));
		charge.setComaccount(json.optString("comaccount"));
		charge.setPayinfo(json.optString("payinfo"));
		charge.setOutorderid(json.optString("outorderid"));
		charge.setUserid(json.optString("userid"));
		// Nothing is validated: an empty JSON object still yields a Recharge with empty-string
		// ids, zero codes and times, and a NaN fee.
		return charge;
	}

	public String getRechagorderid() {
		return rechagorderid;
	}

	public void setRechagorderid(String rechagorderid) {
		this.rechagorderid = rechagorderid;
	}

	public int getRechagordertype() {
		return rechagordertype;
	}

	public void setRechagordertype(int rechagordertype) {
		this.rechagordertype = rechagordertype;
	}

	public String getRechagdesc() {
		return rechagdesc;
	}

	public void setRechagdesc(String rechagdesc) {
		this.rechagdesc = rechagdesc;
	}

	public double getTotalfee() {
		return totalfee;
	}

	public void setTotalfee(double totalfee) {
		this.totalfee = totalfee;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getTradeno() {
		return tradeno;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getHandlestatus() {
		return handlestatus;
	}

	public void setHandlestatus(int handlestatus) {
		this.handlestatus = handlestatus;
	}

	public long getPaytime() {
		return paytime;
	}

	public void setPaytime(long paytime) {
		this.paytime = paytime;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public String getUseaccount() {
		return useaccount;
	}

	public void setUseaccount(String useaccount) {
		this.useaccount = useaccount;
	}

	public String getComaccount() {
		return comaccount;
	}

	public void setComaccount(String comaccount) {
		this.comaccount = comaccount;
	}

	public String getPayinfo() {
		return payinfo;
	}

	public void setPayinfo(String payinfo) {
		this.payinfo = payinfo;
	}

	public String getOutorderid() {
		return outorderid;
	}

	public void setOutorderid(String outorderid) {
		this.outorderid = outorderid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
