package com.zq.core.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerForScrollView extends ViewPager {
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public ViewPagerForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener l) {
	}
}
