/*
 * Handles the join reply. On success it skips rendering and posts the promotion id on the event
 * bus under the join_newyear_success tag.
 */
package com.evnera.cabs.ui.fragment;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 参加活动的返回：成功后通知页面重新加载活动
 */
class JoinResponseHandler extends PromotionResponseHandler {

	JoinResponseHandler(ApplyNewYearFragment fragment) {
		super(fragment);
	}

	@Override
	void show(JSONObject body) {
		EventBus.getDefault().post(fragment.promotionId, "join_newyear_success");
	}
}
