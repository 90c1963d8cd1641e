/*
 * Handles JPush custom-message broadcasts. When the extra JSON has a type equal to
 * PushType.OTHER_LOGIN, it posts the message text to EventBus under the OTHER_LOGIN tag.
 */
package com.evnera.cabs.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnera.cabs.Utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush自定义消息：附加字段type为帐号在别处登录时，发出other_login事件
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other broadcast action is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		try {
			// A missing extra counts as type 0, and a null message is posted as an empty string.
			// If the JSON cannot be parsed, the error is only printed and nothing is posted.
			int type = extra == null ? 0 : new JSONObject(extra).optInt("type");
			if (type == PushType.OTHER_LOGIN) {
				EventBus.getDefault().post(message == null ? "" : message, Constants.EventBusTag.OTHER_LOGIN);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
