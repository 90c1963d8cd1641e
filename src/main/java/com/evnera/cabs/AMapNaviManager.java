package com.evnera.cabs;

import android.content.Context;

/**
 * 导航管理，随 SystemRuntime 创建和销毁
 */
public class AMapNaviManager {
	private Context mContext;

	public AMapNaviManager(Context context) {
		mContext = context;
	}

	public void destory() {
		mContext = null;
	}
}
