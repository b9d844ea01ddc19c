package com.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RefreshFrameLayout extends FrameLayout {
	public RefreshFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshComplete() {
	}
}
