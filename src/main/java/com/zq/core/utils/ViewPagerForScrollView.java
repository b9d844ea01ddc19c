/*
 * Reports taps on a ViewPager while still handing every event to it for paging. A down starts a
 * possible tap. Any move past the touch slop on either axis, or a cancel, ends it. An up still
 * marked as a tap calls the listener.
 */
package com.zq.core.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 放在 ScrollView 中的 ViewPager，点击（按下后未拖动就抬起）时通知 OnSingleTouchListener
 */
public class ViewPagerForScrollView extends ViewPager {
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tap;

	public ViewPagerForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener l) {
		onSingleTouchListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// With a slop of 16px, moving 10px keeps the tap, and moving 20px sideways ends it.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				tap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tap && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			tap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tap = false;
			break;
		default:
			break;
		}
		// The event always reaches the pager, so a tap also goes to the page's views.
		return super.dispatchTouchEvent(ev);
	}
}
