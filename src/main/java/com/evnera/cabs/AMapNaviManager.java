/*
 * Both the constructor and destory have empty bodies, so they do nothing.
 */
package com.evnera.cabs;

import android.content.Context;

/**
 * 导航管理：随 SystemRuntime 创建和销毁，本版本还没有导航功能
 */
public class AMapNaviManager {
	public AMapNaviManager(Context context) {
	}

	public void destory() {
	}
}
