/*
 * Lays out every adapter item side by side as equal-width pages and scrolls horizontally so that
 * page mCurrentScreen sits centered. Any change in the adapter data rebuilds all children, which
 * onMeasure and onLayout then size and place. Touch handling intercepts horizontal drags past the
 * slop and follows the finger. On release it snaps by fling velocity or to the nearest page. Each
 * snap runs through mScroller, and computeScroll applies its position frame by frame.
 */
package com.android.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的列表：当前页居中显示，左右拖动或 snapToScreen 切换页面
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/**
		 * 切换到新的一页
		 * 
		 * @param view 当前页
		 * @param position 当前页在适配器中的位置
		 */
		void onSwitched(View view, int position);
	}

	private static final int SNAP_VELOCITY = 1000;
	private static final int SCROLL_DURATION = 300;

	private Adapter mAdapter;
	private int mCurrentScreen = 0;
	private int mPageWidth = 0;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging = false;
	private int mTouchSlop;
	private int mMaximumVelocity;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadViews();
		}

		@Override
		public void onInvalidated() {
			reloadViews();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// Unregistering first stops a replaced adapter from triggering reloads.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mCurrentScreen = 0;
		reloadViews();
	}

	/** 每次数据变化都按适配器重建全部页面 */
	private void reloadViews() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so the adapter creates every page anew and all pages
			// stay attached as children.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
		}
		// The clamp keeps the current page valid after the data shrinks; with zero items it
		// becomes 0.
		if (mCurrentScreen >= count) {
			mCurrentScreen = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrentScreen);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	@Override
	public void setSelection(int position) {
		// A finished scroller passes onLayout's isFinished check, so the requested layout jumps
		// straight to the new page.
		mScroller.forceFinished(true);
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A positive width is capped at the view width. MATCH_PARENT gets exactly the view
			// width, and other values such as WRAP_CONTENT get at most that width.
			int childWidthSpec = lp.width > 0
					? MeasureSpec.makeMeasureSpec(Math.min(lp.width, width), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width, lp.width == ViewGroup.LayoutParams.MATCH_PARENT
							? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			// Height is exact when given and unconstrained otherwise. The view's height is then
			// the tallest child, resolved against the parent spec.
			int childHeightSpec = lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	/** 各页等宽依次排开，滚动 mCurrentScreen 页后当前页居中 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Every page steps by the first child's width, so a child of another width overlaps or
		// leaves a gap.
		mPageWidth = getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredWidth();
		// In a 480-wide view with 400-wide pages, page 0 starts at 40 and page 2 at 840; scrollX
		// 800 brings page 2 to 40.
		int left = (getWidth() - mPageWidth) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childTop = (getHeight() - child.getMeasuredHeight()) / 2;
			child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			left += mPageWidth;
		}
		// This is skipped while a snap is animating, so a relayout does not cut the animation
		// short.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * mPageWidth, 0);
		}
	}

	public void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * mPageWidth - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_DURATION);
		// mCurrentScreen changes at once, so getSelectedItemPosition reports the target before the
		// animation ends.
		mCurrentScreen = whichScreen;
		invalidate();
	}

	/** 翻到上一页 */
	public void snapUpper() {
		snapToScreen(mCurrentScreen - 1);
	}

	/** 翻到下一页 */
	public void snapDown() {
		snapToScreen(mCurrentScreen + 1);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still moving is intercepted at once, so the page
			// can be caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionX is not updated here, so the slop is measured from the down point;
			// returning true hands the gesture to onTouchEvent.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (getChildCount() - 1) * mPageWidth;
			// The scroll is clamped to [0, (pages - 1) * page width], so a drag cannot pass the
			// first or last page.
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScroll)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, toward the previous page. At either
			// end, a fast fling falls through to the nearest-page rule.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapUpper();
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapDown();
			} else if (mPageWidth > 0) {
				// With 300-pixel pages, scrollX 440 gives (440 + 150) / 300 = 1 and scrollX 460
				// gives 2.
				snapToScreen((getScrollX() + mPageWidth / 2) / mPageWidth);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
