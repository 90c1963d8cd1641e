package com.evnera.cabs.listener;

/**
 * 支付结果通知：1 支付成功，2 结果确认中，-1 支付失败，0 用户取消，-2 其他错误
 */
public interface PayNotifyListener {

	void notifyView(int code);
}
