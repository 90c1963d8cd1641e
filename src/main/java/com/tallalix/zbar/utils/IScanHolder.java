package com.tallalix.zbar.utils;

import android.os.Bundle;
import android.os.Handler;

import com.tallalix.zbar.camera.CameraManager;

public interface IScanHolder {
	/**
	 * 处理条码
	 * 
	 * @param rawResult
	 * @param bundle
	 */
	void handleDecode(String rawResult, Bundle bundle);

	/**
	 * 处理预览线程
	 * 
	 * @return
	 */
	Handler getHandler();

	/**
	 * 摄像头状态管理
	 * 
	 * @return
	 */
	CameraManager getCameraManager();

}
