/*
 * Plain data holder pairing a promotion page address with the address of its banner image.
 */
package com.evnera.cabs.model;

/**
 * 优惠活动：活动页面地址和横幅图片地址
 */
public class CouponPromotion {
	public String cpUrl;
	public String picUrl;
}
