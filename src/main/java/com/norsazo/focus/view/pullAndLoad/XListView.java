/*
 * Adds a pull-down refresh header and a load-more footer to ListView, and reports both to an
 * IXListViewListener. While pulling, onTouchEvent grows the header height with damping; on release
 * the header either starts a refresh, held open at mThreshold, or collapses. Load more starts from
 * a tap on the footer or from scrolling to the end, and runs only when the enabled, loading,
 * refreshing and no-more flags allow it. The caller ends each operation with stopRefresh or
 * stopLoadMore, which clear the busy flags. The listener must be set before touches or scrolls
 * reach these paths.
 */
package com.norsazo.focus.view.pullAndLoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;

/**
 * 下拉刷新、上拉加载更多的ListView。固定有一个头部行（列表位置要减1），
 * 加载更多时底部有一行“查看更多”。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** stopLoadMore的状态：0 可以继续加载，4 没有更多了 */
	public static final int LOAD_NORMAL = 0;
	/**
	 * stopLoadMore treats any other value like LOAD_NORMAL.
	 */
	public static final int LOAD_NO_MORE = 4;
	/** 拖动阻尼 */
	private static final float DAMPING = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onHideSoftKeyboard();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	/** 松手即刷新的下拉距离 */
	private int mThreshold;
	/**
	 * -1 means no pointer is being tracked; it is reset on up or cancel so the next move starts
	 * from a new base instead of jumping.
	 */
	private float mLastY = -1;
	private boolean mPullRefresh = true;
	private boolean mPullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mNoMore = false;
	/**
	 * True once this gesture has been taken over for pulling: the list's own handling was
	 * cancelled once, and the release will be consumed.
	 */
	private boolean mPulling = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp; at density 3.0 the header must reach 180 px before a release refreshes.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progress);
		// Added as not selectable, so it cannot be clicked or focused as a list item.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progress);
		// The footer row exists from construction but shows nothing until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list listens to its own scrolling, which drives automatic load more and keyboard
		// hiding.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// During a refresh the header stays open; stopRefresh collapses it later.
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable && !mLoading) {
			// Restores the footer text from the remembered no-more flag instead of resetting it.
			setFooterState(mNoMore ? LOAD_NO_MORE : LOAD_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_last_time) + time);
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_pull_normal);
		setHeaderHeight(0);
	}

	/** 加载更多结束；state为4时表示没有更多了 */
	public void stopLoadMore(int state) {
		mLoading = false;
		// While mNoMore is set, startLoadMore does nothing until a refresh clears it or the caller
		// passes another state.
		mNoMore = state == LOAD_NO_MORE;
		setFooterState(state);
	}

	private void setFooterState(int state) {
		// The loading flag takes priority over state: while loading, the footer shows the loading
		// text whatever state is passed.
		boolean loading = mLoading;
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			mFooterHint.setText(R.string.xlistview_more_loading);
		} else if (state == LOAD_NO_MORE) {
			mFooterHint.setText(R.string.xlistview_more_none);
		} else {
			mFooterHint.setText(R.string.xlistview_more_normal);
		}
	}

	private void startLoadMore() {
		// Prevents duplicate loads from repeated onScroll calls while one is pending, and prevents
		// loading during a refresh.
		if (!mPullLoad || mLoading || mNoMore || mRefreshing) {
			return;
		}
		mLoading = true;
		// Runs after mLoading is set, so the footer shows its progress indicator.
		setFooterState(LOAD_NORMAL);
		mListener.onLoadMore();
	}

	private void startRefresh() {
		mRefreshing = true;
		// A refresh reloads from the start, so an earlier no-more state no longer applies.
		mNoMore = false;
		if (!mLoading) {
			setFooterState(LOAD_NORMAL);
		}
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_pull_loading);
		// mRefreshing is already true, so setHeaderHeight keeps the loading text instead of the
		// pull hint.
		setHeaderHeight(mThreshold);
		mListener.onRefresh();
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// A negative height, from pushing the header back up, is clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (!mRefreshing) {
			// The hint switches to release-to-refresh once the height reaches the threshold; this
			// is skipped during a refresh so the loading text stays.
			mHeaderHint.setText(lp.height >= mThreshold ? R.string.xlistview_pull_ready
					: R.string.xlistview_pull_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling works only at the top of the list. It continues while the header is open
			// even if the finger moves up, so the header can be pushed closed.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				if (!mPulling) {
					// 下拉由这里处理，取消列表自己的点击和长按
					mPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Sent once per gesture through super, so ListView drops its pressed state and
					// any pending click or long press.
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(getHeaderHeight() + (int) (dy / DAMPING));
				// Keeps the header at the top while it grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, a header at or past mThreshold starts a refresh; a shorter one collapses
			// to 0.
			if (mPullRefresh && !mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= mThreshold) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPulling) {
				mPulling = false;
				// After a pull the release is consumed, so no click fires; the list has already
				// received its cancel.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// Fires when the user starts dragging the list, not for flings or scrolls made by
			// code.
			mListener.onHideSoftKeyboard();
		}
	}

	/**
	 * totalItemCount includes the header and footer rows, so the middle condition requires at
	 * least one data row. With a header, 10 rows and a footer the total is 12, and showing 7 items
	 * from position 5 reaches 12 and starts a load.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滚动到底部（底部行可见）且列表有数据时自动加载更多
		if (mScrollState != SCROLL_STATE_IDLE
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
