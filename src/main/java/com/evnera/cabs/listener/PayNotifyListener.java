package com.evnera.cabs.listener;

/**
 * 支付结果通知：1 支付成功，2 结果确认中，0 用户取消，-1 支付失败，-2 网络错误，-3 重复支付，-4 未知错误
 */
public interface PayNotifyListener {

	void notifyView(int code);
}
