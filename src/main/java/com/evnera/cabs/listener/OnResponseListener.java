package com.evnera.cabs.listener;

import org.json.JSONObject;

/**
 * Description:网络请求返回的处理接口,可以根据请求的类型 type ,arg 进行相对应的处理
 */
public interface  OnResponseListener {

	/**
	 * @param type
	 *            请求网络的类型
	 * @param arg
	 *            用于区别同一界面请求同一接口的不同请求
	 * @param result
	 *            返回的数据
	 */
	public void handleResponse(int type, String arg, JSONObject result,
			JSONObject... requests);

}
