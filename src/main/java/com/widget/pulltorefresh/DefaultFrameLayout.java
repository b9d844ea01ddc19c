package com.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.widget.pulltorefresh.loadmore.OnLoadMoreListener;

public class DefaultFrameLayout extends RefreshFrameLayout {
	public DefaultFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshHandler(DefaultRefreshHandler handler) {
	}

	public void autoRefresh() {
	}

	public void setLoadMoreEnable(boolean enable) {
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
	}

	public void loadMoreComplete(boolean hasMore) {
	}
}
