/*
 * Owns a single Camera instance. openDriver opens it once, binds the preview surface, turns the
 * display 90 degrees and picks a preview size. startPreview and stopPreview track a previewing
 * flag, requestPreviewFrame delivers one frame to a Handler, and closeDriver stops the preview and
 * releases the camera. Every public method synchronizes on the manager, and those touching the
 * camera do nothing or return false while it is closed.
 */
package com.tallalix.zbar.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理：打开、预览、取单帧、闪光灯
 */
public class CameraManager {

	private final Context context;
	private Camera camera;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// Repeat calls keep the already opened camera and only rebind the surface and parameters.
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = bestPreviewSize(parameters.getSupportedPreviewSizes());
		// With no supported sizes reported, the camera's default preview size stays.
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
		}
	}

	/** 与屏幕面积最接近的预览尺寸 */
	private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A long product avoids int overflow. For example, a 1080x1920 screen gives 2073600, so
		// 1920x1080 (the same area) beats 1280x720 (921600).
		long screen = (long) dm.widthPixels * dm.heightPixels;
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			// The strict comparison keeps the earlier of two equally close sizes.
			if (best == null || Math.abs((long) size.width * size.height - screen)
					< Math.abs((long) best.width * best.height - screen)) {
				best = size;
			}
		}
		return best;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			// The preview stops first, so the pending one-shot callback is cleared before release.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so that no frame arrives after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览：把 YUV 数据和宽高交给 handler 的 message 消息
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// Each call yields at most one frame, and the caller must ask again for the next.
			// ScanHandler does this after every failed decode.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// The size is read when the frame arrives. Width and height go in arg1 and
					// arg2, and the raw bytes in obj.
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	public synchronized boolean getTorch() {
		return camera != null
				&& Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
	}

	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		// The mode is set only when the camera supports it. Otherwise the flash stays as it was.
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
