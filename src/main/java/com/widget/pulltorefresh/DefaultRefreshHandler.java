/*
 * Callback that starts a refresh; finish it with frame.refreshComplete().
 */
package com.widget.pulltorefresh;

/**
 * 下拉刷新开始时的回调
 */
public abstract class DefaultRefreshHandler {
	public abstract void onRefreshBegin(RefreshFrameLayout frame);
}
