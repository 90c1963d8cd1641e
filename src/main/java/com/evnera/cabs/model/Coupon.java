/*
 * Coupon data set only by create from a JSON object, since the class has no setters, and read
 * through getters.
 */
package com.evnera.cabs.model;

import org.json.JSONObject;

/**
 * 优惠券
 */
public class Coupon {
	private String couponId;
	private String description;
	/** 优惠金额 */
	private double discountMoney;
	/** 满减的消费金额 */
	private double sumMoney;
	/** 0：代金券，1：满减券 */
	private int type;
	private long startTime;
	private long endTime;
	/** 1：显示图标 */
	private int showIcon;
	private String iconUrl;

	/**
	 * 由JSON创建Coupon对象
	 */
	public static Coupon create(JSONObject json) {
		// Missing keys give an empty string for text fields and 0 for numbers, so a coupon without
		// a type counts as type 0.
		Coupon coupon = new Coupon();
		coupon.couponId = json.optString("couponid");
		coupon.description = json.optString("description");
		// The explicit 0 default also applies to a non-numeric value, which optDouble would
		// otherwise turn into NaN.
		coupon.discountMoney = json.optDouble("discountmoney", 0);
		coupon.sumMoney = json.optDouble("summoney", 0);
		coupon.type = json.optInt("type");
		coupon.startTime = json.optLong("starttime");
		coupon.endTime = json.optLong("endtime");
		coupon.showIcon = json.optInt("showicon");
		coupon.iconUrl = json.optString("iconurl");
		return coupon;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getDescription() {
		return description;
	}

	public double getDiscountMoney() {
		return discountMoney;
	}

	public double getSumMoney() {
		return sumMoney;
	}

	public int getType() {
		return type;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getShowIcon() {
		return showIcon;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
