/*
 * Small replacement for the XListView pull-to-refresh list (me.maxwin.view), which no registry serves.
 * Written from the app's calls only: a pull down at the top of the list calls onRefresh(), and
 * reaching the end of the list with loading enabled calls onLoadMore() once until stopLoadMore().
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final float PULL_DISTANCE = 50f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mDownY;
	private String mRefreshTime;

	public XListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtEnd() {
		return getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1;
	}

	private void loadMore() {
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				float dy = ev.getRawY() - mDownY;
				if (dy > PULL_DISTANCE && isAtTop() && mEnablePullRefresh && !mRefreshing && mListener != null) {
					mRefreshing = true;
					mListener.onRefresh();
				} else if (dy < -PULL_DISTANCE && isAtEnd()) {
					loadMore();
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && isAtEnd() && getChildCount() > 0) {
			loadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (mScrollListener instanceof OnXScrollListener) {
				((OnXScrollListener) mScrollListener).onXScrolling(this);
			}
		}
	}
}
