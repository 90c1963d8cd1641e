/*
 * Plain holder of payment request values in public fields, with no parsing or behaviour; callers
 * set and read the fields directly.
 */
package com.evnera.cabs.data;

public class PayInfo {
	public String orderid;// 请求支付成功的订单id;
	public String type;// 支付类型
	public String alipayurl;// 支付宝url
	public String appId;
	public String partnerId;
	public String nonceStr;
	public String timeStamp;
	public String prepayId;
	public String sign;
	public String pack;// 微信支付信息
}
