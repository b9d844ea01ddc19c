/*
 * Asked for the next page; answer with DefaultFrameLayout.loadMoreComplete.
 */
package com.widget.pulltorefresh.loadmore;

public interface OnLoadMoreListener {
	void loadMore();
}
