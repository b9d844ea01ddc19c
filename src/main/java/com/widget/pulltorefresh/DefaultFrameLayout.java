/*
 * Adds load-more paging on top of the pull-to-refresh layout. setLoadMoreEnable finds the first
 * ListView child and attaches a status footer and a scroll listener. Reaching the end of the list
 * calls tryLoadMore, which sets loading and calls the listener. loadMoreComplete clears loading
 * and records whether more pages exist. showState redraws the footer's spinner and text from the
 * loading and hasMore flags.
 */
package com.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.widget.pulltorefresh.loadmore.OnLoadMoreListener;
import com.zq.core.R;

/**
 * 下拉刷新加加载更多：列表滚到最后一行时调用一次 loadMore()，直到 loadMoreComplete(hasMore)；
 * 列表底部的 loadmore_default_footer 显示加载状态
 */
public class DefaultFrameLayout extends RefreshFrameLayout {
	private OnLoadMoreListener loadMoreListener;
	private boolean loadMoreEnable;
	private boolean loading;
	/**
	 * Starts false, so no load is requested until loadMoreComplete(true) has been called once.
	 */
	private boolean hasMore;
	private View footer;

	public DefaultFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		ListView list = getListView();
		// Without a ListView child yet, only the flag is kept; the footer is attached on a later
		// call.
		if (list == null) {
			return;
		}
		if (footer == null) {
			footer = LayoutInflater.from(getContext()).inflate(R.layout.loadmore_default_footer, list, false);
			list.addFooterView(footer, null, false);
			// Replaces any scroll listener already set on the list.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					// The footer counts in total: with 20 rows plus the footer, total is 21, and
					// first 15 with 6 visible gives 21 >= 21, so a load is tried.
					if (visible > 0 && first + visible >= total) {
						tryLoadMore();
					}
				}
			});
		}
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
		showState();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void loadMoreComplete(boolean hasMore) {
		this.hasMore = hasMore;
		loading = false;
		showState();
	}

	private void tryLoadMore() {
		// Rapid scroll callbacks near the end start at most one load, because loading stays true
		// until loadMoreComplete.
		if (loadMoreEnable && hasMore && !loading && loadMoreListener != null) {
			loading = true;
			showState();
			loadMoreListener.loadMore();
		}
	}

	private void showState() {
		if (footer == null) {
			return;
		}
		footer.findViewById(R.id.loadmore_default_footer_progressbar).setVisibility(loading ? View.VISIBLE : View.GONE);
		((TextView) footer.findViewById(R.id.loadmore_default_footer_tv))
				.setText(loading ? "加载中..." : hasMore ? "上拉加载更多" : "没有更多了");
	}

	private ListView getListView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				return (ListView) getChildAt(i);
			}
		}
		return null;
	}
}
