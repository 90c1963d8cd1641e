/*
 * A touch listener that darkens a view while it is pressed. On ACTION_DOWN it puts a color-matrix
 * filter on the view's image, or on a Button's compound drawables and background. On ACTION_UP or
 * ACTION_CANCEL it clears those filters. Because it returns false, the touch is not consumed and
 * the view's own click handling still runs.
 */
package com.evnera.cabs.listener;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Description:滤镜,按下时使之变暗
 */
public class ButtonDrawableSelector implements View.OnTouchListener {
	/**
	 * This is a 4x5 color matrix: the identity with -50 in the offset column for red, green and
	 * blue, and alpha left as is. A pixel (200, 120, 30) becomes (150, 70, 0), since results are
	 * clamped at 0.
	 */
	public final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0,
			-50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
	/**
	 * The identity matrix, which leaves every channel unchanged.
	 */
	public final float[] BT_UNSELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
			0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (view instanceof ImageView) {
				((ImageView) view).setColorFilter(new ColorMatrixColorFilter(
						BT_SELECTED));
			} else if (view instanceof ImageButton) {
				((ImageButton) view).setColorFilter(new ColorMatrixColorFilter(
						BT_SELECTED));
			} else if (view instanceof Button) {
				// Android returns the compound drawables as a four-element array of left, top,
				// right and bottom. Any slot can be null, so each one is checked before filtering.
				Drawable[] drawables = ((Button) view)
						.getCompoundDrawables();
				if(drawables != null){
					for(Drawable d : drawables){
						if(d != null){
							d.setColorFilter(new ColorMatrixColorFilter(
									BT_SELECTED));
						}
					}
				}
				// The background is filtered too, so a Button drawn only by its background still
				// darkens.
				Drawable backgroundDrawable = view.getBackground();
				if(backgroundDrawable != null){
					backgroundDrawable.setColorFilter(new ColorMatrixColorFilter(
							BT_SELECTED));
				}
				((Button) view).setCompoundDrawables(drawables[0], drawables[1], drawables[2],
						drawables[3]);
				view.setBackgroundDrawable(backgroundDrawable);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (view instanceof ImageView) {
				((ImageView) view).setColorFilter(null);
			} else if (view instanceof ImageButton) {
				((ImageButton) view).setColorFilter(null);
			} else if (view instanceof Button) {
				Drawable[] drawables = ((Button) view)
						.getCompoundDrawables();
				if(drawables != null){
					for(Drawable d : drawables){
						if(d != null){
							d.setColorFilter(null);
						}
					}
				}
				Drawable backgroundDrawable = view.getBackground();
				if(backgroundDrawable != null){
					 backgroundDrawable.setColorFilter(null);					
				}
				((Button) view).setCompoundDrawables(drawables[0], drawables[1], drawables[2],
						drawables[3]);
				view.setBackgroundDrawable(backgroundDrawable);
			} 
		}
		// Returning false leaves the event unconsumed, so the click listener and the pressed state
		// still get it.
		return false;
	}
}
