/*
 * Lets the user pull the first child down to start a refresh. dispatchTouchEvent sees every
 * gesture before the children do. Once a downward drag passes the touch slop while the content is
 * at its top, it cancels the child's gesture and moves the content by half the drag. On release it
 * starts a refresh through autoRefresh if the offset reached the threshold. The refreshing flag
 * blocks pulls and repeat starts until refreshComplete.
 */
package com.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新：内容在顶部时下拉超过阈值再松手，或 autoRefresh()，调用 onRefreshBegin；refreshComplete() 结束刷新
 */
public class RefreshFrameLayout extends FrameLayout {
	private DefaultRefreshHandler refreshHandler;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	private final int touchSlop;
	/** 松手触发刷新的下拉距离 */
	private final float threshold;

	public RefreshFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, e.g. 120px at density 2; since the content moves half the drag, the
		// finger must travel 240px.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public void setRefreshHandler(DefaultRefreshHandler handler) {
		refreshHandler = handler;
	}

	public void autoRefresh() {
		if (refreshing || refreshHandler == null) {
			return;
		}
		refreshing = true;
		refreshHandler.onRefreshBegin(this);
	}

	public void refreshComplete() {
		refreshing = false;
		if (getChildCount() > 0) {
			getChildAt(0).setTranslationY(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content == null || refreshing) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - downY;
			if (!pulling && dy > touchSlop && !content.canScrollVertically(-1)) {
				// 开始下拉：让内容放弃这次触摸
				pulling = true;
				// A copy of this move sent as CANCEL makes the children drop the gesture they were
				// tracking, such as a list press or scroll.
				MotionEvent cancel = MotionEvent.obtain(e);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling) {
				content.setTranslationY(Math.max(0, dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is treated like a release, so a cancelled pull past the threshold still
		// refreshes.
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				boolean refresh = content.getTranslationY() >= threshold;
				content.setTranslationY(0);
				if (refresh) {
					autoRefresh();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}
}
