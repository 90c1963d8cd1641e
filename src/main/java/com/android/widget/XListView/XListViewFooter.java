/*
 * Footer view for a pull-up-to-load list. It inflates a footer layout and switches between a hint
 * text and a progress bar according to one of three state constants. It also exposes the inner
 * content view's bottom margin as an adjustable pull distance. setState, setBottomMargin and
 * getBottomMargin are package-private, so only classes in this package can drive the state and the
 * margin. hide and show collapse the content height and then restore it.
 */
package com.android.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnera.cabs.R;

/**
 * 
 *         底部加载更多布局
 */
public class XListViewFooter extends LinearLayout {
	/** 正常状态 */
	public final static int STATE_NORMAL = 0;
	/** 准备就绪 */
	public final static int STATE_READY = 1;
	/** 数据加载中 */
	public final static int STATE_LOADING = 2;

	/** 上拉底部容器 */
	private View mContainer;
	/** 进度图片 */
	private ProgressBar mProgressBar;
	/** 文字提示 */
	private TextView mHintText;
	/** 状态 */
	private int mState = STATE_NORMAL;
	/** 整体上下容器 */
	private RelativeLayout mContentView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化布局
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		// 整体布局
		LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 布局膨胀
		mContainer = LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		// The inflated layout has to be added before the lookups below, because findViewById only
		// searches this view's own children.
		addView(mContainer, lp);
		mContentView = (RelativeLayout) findViewById(R.id.xlistview_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		mHintText = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 
	 * 设置状态
	 * @param state
	 */
	void setState(int state) {
		// Passing the current state returns early, so the text and visibility change only on a
		// real change. A value other than the three constants still updates mState but changes no
		// view.
		if (state == mState)
			return;

		if (state == STATE_LOADING) { // 显示进度条
			mProgressBar.setVisibility(View.VISIBLE);
			mHintText.setVisibility(View.GONE);
		} else if (state == STATE_READY) { // 显示准备就绪
			mProgressBar.setVisibility(View.GONE);
			mHintText.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_NORMAL) { // 显示正常提示
			mProgressBar.setVisibility(View.GONE);
			mHintText.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.xlistview_footer_hint_normal);
		}
		mState = state;
	}

	/**
	 * 设置底部底部高度
	 * 
	 * @param height
	 */
	void setBottomMargin(int height) {
		// Negative heights are clamped, so a height of -15 becomes a margin of 0.
		if (height < 0)
			height = 0;
		// LayoutParams here is LinearLayout's nested type, which is also what hide and show
		// install; the cast relies on the content view's params being of that type.
		LayoutParams lp = (LayoutParams) mContentView
				.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	/**
	 * 
	 * 底部高度
	 * 
	 * @return int
	 */
	int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mContentView
				.getLayoutParams();
		return lp.bottomMargin;
	}

	/** 隐藏底部整体试图 */
	public void hide() {
		// Installing new params with zero height collapses the content, and it also discards any
		// bottom margin set through setBottomMargin.
		LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		mContentView.setLayoutParams(lp);
	}

	/** 显示底部整体试图 */
	public void show() {
		// Restores wrap-content height, again with fresh params whose bottom margin is 0.
		LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContentView.setLayoutParams(lp);
	}
}
