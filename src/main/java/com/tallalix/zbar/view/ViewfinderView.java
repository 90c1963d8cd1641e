/*
 * Draws a square scan frame centred in the view and dims the area around it. While the camera
 * manager reports open, it also draws a laser line moving down the frame and redraws only the
 * frame area every 80 ms. drawViewfinder just forces a full redraw.
 */
package com.tallalix.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evnera.cabs.R;
import com.tallalix.zbar.camera.CameraManager;

/**
 * 取景框：框外半透明遮罩，框线，摄像头打开时框内有移动的扫描线
 */
public class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 80L;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private CameraManager cameraManager;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.renting_scan_mask);
		frameColor = getResources().getColor(R.color.renting_scan_frame);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The side is five eighths of the shorter edge. For example, 1080x1920 gives 675, and a
		// frame from (202,622) to (877,1297).
		int side = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// Four rectangles cover the areas above, left of, right of and below the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		// The fill style is restored so the laser is a solid bar in the frame colour.
		paint.setStyle(Paint.Style.FILL);

		if (cameraManager != null && cameraManager.isOpen() && side > 0) {
			// The offset wraps modulo the side. For example, with side 675, 672 + 6 becomes 3.
			laserOffset = (laserOffset + LASER_STEP) % side;
			canvas.drawRect(frame.left + 8, frame.top + laserOffset, frame.right - 8, frame.top + laserOffset + 3, paint);
			// Each draw schedules the next one only while the camera is open, so closing it ends
			// the animation.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
