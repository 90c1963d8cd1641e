/*
 * A callback with one method, which a view implements so it can refresh when data pushed from the
 * server has changed.
 */
package com.evnera.cabs.listener;

/**
 * Description:接收服务端推送的数据改变时,用于通知view
 */
public interface INotifyData {

	void notifyView();
}
