// A stand-in for XRecyclerView: a RecyclerView that asks its LoadingListener for a refresh when it is
// pulled down at its top (or refresh() is called) and for more when it is scrolled to its last row;
// each ask waits for refreshComplete() / loadMoreComplete() before the next.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private LoadingListener listener;
	private boolean refreshing, loadingMore;
	private float downY = -1;

	public XRecyclerView(Context context) {
		super(context);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingListener(LoadingListener listener) {
		this.listener = listener;
	}

	public void setRefreshProgressStyle(int style) {
	}

	public void setLoadingMoreProgressStyle(int style) {
	}

	public void setArrowImageView(int resId) {
	}

	public void refresh() {
		if (listener != null && !refreshing) {
			refreshing = true;
			listener.onRefresh();
		}
	}

	public void refreshComplete() {
		refreshing = false;
	}

	public void loadMoreComplete() {
		loadingMore = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = canScrollVertically(-1) ? -1 : e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && e.getY() - downY > getHeight() / 8f && !canScrollVertically(-1)) {
				refresh();
			}
			downY = -1;
		}
		return super.onTouchEvent(e);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		Adapter adapter = getAdapter();
		if (state == SCROLL_STATE_IDLE && listener != null && !loadingMore && !refreshing && adapter != null
				&& adapter.getItemCount() > 0 && !canScrollVertically(1)) {
			loadingMore = true;
			listener.onLoadMore();
		}
	}
}
