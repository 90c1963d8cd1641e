/*
 * Reuses PromotionResponseHandler unchanged, so an order reply renders exactly like a promotion
 * detail reply.
 */
package com.evnera.cabs.ui.fragment;

/**
 * 活动订单的返回：与活动详情同样带着活动和订单，按已报名显示
 */
class HporderResponseHandler extends PromotionResponseHandler {

	HporderResponseHandler(ApplyNewYearFragment fragment) {
		super(fragment);
	}
}
