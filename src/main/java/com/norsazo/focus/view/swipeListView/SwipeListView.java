/*
 * Handles one swipe at a time, starting from the row under the touch-down. onInterceptTouchEvent
 * records that row and its front view, startSwipe claims the gesture once horizontal movement
 * passes the touch slop, onTouchEvent moves the front view between openTranslation and 0, and the
 * release snaps it open or closed with a short animation. mOpenedPosition marks the single open
 * row; adapter data changes clear it, and layoutChildren reapplies it to recycled rows. Rows
 * without a front view cannot be swiped.
 */
package com.norsazo.focus.view.swipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norsazo.focus.R;

/**
 * 行可以向左滑开的ListView。每行的前视图 (R.id.swipelist_frontview) 盖在后视图
 * (R.id.swipelist_backview) 上，向左滑过一半就停在打开位置，露出后视图；
 * 打开后前视图还留 offsetLeft 宽。同时只有一行打开。
 */
public class SwipeListView extends ListView {
	private static final int ANIMATION_TIME = 200;

	/**
	 * Width in pixels the front view keeps visible when open; it defaults to 0, so an open row
	 * slides fully out of view.
	 */
	private float mOffsetLeft;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Adapter position under the latest touch-down, or INVALID_POSITION if the touch started
	 * outside any row.
	 */
	private int mDownPosition = INVALID_POSITION;
	private View mDownFront;
	/**
	 * Front view translation at touch-down, so dragging an already open row continues from its
	 * open offset.
	 */
	private float mStartTranslation;
	private boolean mSwiping;
	private int mOpenedPosition = INVALID_POSITION;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change can move rows, so the open mark is dropped instead of being reapplied
			// to a different item.
			mOpenedPosition = INVALID_POSITION;
		}

		@Override
		public void onInvalidated() {
			mOpenedPosition = INVALID_POSITION;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 打开时前视图保留的宽度（像素）
	 */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves with the adapter, so changes in an old adapter stop resetting state.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mObserver);
		}
		mOpenedPosition = INVALID_POSITION;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	/** 打开时前视图的位移（负数） */
	private float openTranslation(View front) {
		// Width 1080 with offset 200 gives -880; an offset wider than the view gives 0, so that
		// row cannot open.
		return -Math.max(0, front.getWidth() - mOffsetLeft);
	}

	private View frontAt(int position) {
		// Visible children are indexed from the first visible position; returns null for a
		// position off screen or a row without a front view.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.swipelist_frontview);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行恢复到自己的打开/关闭位置
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.swipelist_frontview);
			// The row being dragged is left alone, so a relayout during a swipe does not snap it
			// back.
			if (front != null && !(mSwiping && front == mDownFront)) {
				// Recycled views keep the previous row's translation, so every visible row is set
				// explicitly: the open offset for the open position and 0 for all others.
				front.setTranslationX(getFirstVisiblePosition() + i == mOpenedPosition
						? openTranslation(front) : 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Uses the down point; a touch between rows gives INVALID_POSITION and cannot start a
			// swipe.
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mDownFront = mDownPosition == INVALID_POSITION ? null : frontAt(mDownPosition);
			mStartTranslation = mDownFront == null ? 0 : mDownFront.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Intercepting the up lets a tap on the open row's front view close it without the
			// child receiving the click.
			if (tap()) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 没有滑动的点击：点打开行的前视图只把它关上（吃掉这次点击），其他点击照常交给行
	 */
	private boolean tap() {
		if (mSwiping || mDownFront == null) {
			return false;
		}
		// Counts only taps left of the front view's visible right edge: with right at 1080 and
		// translation -880, x up to 200.
		if (mDownPosition == mOpenedPosition && mDownX <= mDownFront.getRight() + mDownFront.getTranslationX()) {
			close(mDownFront, mDownPosition);
			return true;
		}
		return false;
	}

	private boolean startSwipe(MotionEvent ev) {
		if (mSwiping || mDownFront == null) {
			return mSwiping;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Horizontal movement must exceed both the touch slop and the vertical movement.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mSwiping = true;
			// Cancels the list's own press, long press and scrolling for the rest of the gesture.
			cancelList(ev);
			// Only one row may be open: swiping another row animates the open one closed, or
			// simply forgets it if it is off screen.
			if (mOpenedPosition != INVALID_POSITION && mOpenedPosition != mDownPosition) {
				View other = frontAt(mOpenedPosition);
				if (other != null) {
					close(other, mOpenedPosition);
				} else {
					mOpenedPosition = INVALID_POSITION;
				}
			}
			// Stops ancestors from taking over the gesture once swiping has started.
			requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	/** 取消列表自己的点击、长按和滚动 */
	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// After its first success, startSwipe keeps returning true for the rest of the
			// gesture, so later moves keep dragging.
			if (!startSwipe(ev)) {
				break;
			}
			// The start translation plus the finger movement, clamped to openTranslation..0; with
			// the open offset at -880 and a start of 0, a 300 px drag to the left gives -300.
			float x = mStartTranslation + ev.getX() - mDownX;
			x = Math.max(openTranslation(mDownFront), Math.min(0, x));
			mDownFront.setTranslationX(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				// Opens when past half the open distance: with the open offset at -880, -441 opens
				// and -440 closes.
				if (mDownFront.getTranslationX() < openTranslation(mDownFront) / 2) {
					open(mDownFront, mDownPosition);
				} else {
					close(mDownFront, mDownPosition);
				}
				return true;
			}
			// When the list itself holds the gesture, onInterceptTouchEvent is not called for the
			// up, so the tap is checked here and the list's own click is cancelled.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && tap()) {
				cancelList(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void open(View front, final int position) {
		mOpenedPosition = position;
		// setListener(null) clears any listener left on the view's animator from earlier use.
		front.animate().translationX(openTranslation(front)).setDuration(ANIMATION_TIME).setListener(null);
	}

	private void close(View front, final int position) {
		// Clears the open mark only if this row is the one marked open.
		if (mOpenedPosition == position) {
			mOpenedPosition = INVALID_POSITION;
		}
		front.animate().translationX(0).setDuration(ANIMATION_TIME).setListener(null);
	}
}
