/*
 * Drives scanning between the main thread and a decode thread. A preview frame from CameraManager
 * goes to DecodeHandler, which tries to read a QR code and replies with decode_succeeded or
 * decode_failed. A failure asks for another frame while previewing. A success stops the loop and
 * calls holder.handleDecode until a restart_preview message arrives. quitSynchronously ends the
 * thread and drops queued results.
 */
package com.tallalix.zbar.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evnera.cabs.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.tallalix.zbar.camera.CameraManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码流程：预览帧交给解码线程，解出后回调 handleDecode 并暂停，收到 restart_preview 再继续
 */
public class ScanHandler extends Handler {

	/**
	 * PREVIEW means frames are being requested, SUCCESS means paused after a result, and DONE
	 * means stopped for good.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final IScanHolder holder;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public ScanHandler(IScanHolder holder, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.holder = holder;
		this.cameraManager = cameraManager;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this);
		// Starting in SUCCESS lets restartPreviewAndDecode pass its check and begin the first
		// cycle.
		state = State.SUCCESS;
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			// DecodeHandler attaches no bundle, so getData hands over an empty one.
			holder.handleDecode((String) message.obj, message.getData());
		} else if (message.what == R.id.decode_failed && state == State.PREVIEW) {
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second, so the decode thread may still be finishing afterwards.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Results already queued are removed so that handleDecode does not run after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// A restart while in PREVIEW or DONE does nothing. This keeps duplicate restarts from
		// requesting two frames and keeps a quit scanner stopped.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	private static final class DecodeHandler extends Handler {
		private final Handler resultHandler;
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper, Handler resultHandler) {
			super(looper);
			this.resultHandler = resultHandler;
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// Only QR codes are searched for, and TRY_HARDER trades speed for accuracy.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what != R.id.decode) {
				return;
			}
			byte[] data = (byte[]) message.obj;
			int width = message.arg1;
			int height = message.arg2;
			Result result = null;
			try {
				// The whole frame is used as the crop, with no horizontal flip.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
						width, height, false);
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException | IllegalArgumentException e) {
				// 这一帧没有可识别的二维码
			} finally {
				// The reader is reset after every frame, success or not, so no state carries into
				// the next one.
				reader.reset();
			}
			if (result != null) {
				Message.obtain(resultHandler, R.id.decode_succeeded, result.getText()).sendToTarget();
			} else {
				Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
