/*
 * Lays its children side by side, each one page wide, and scrolls between them with a Scroller.
 * onInterceptTouchEvent claims a horizontal drag only in normal mode, onTouchEvent makes the
 * content follow the finger within the page range, and on release snapToScreen picks a page from
 * the position or the fling velocity, animates to it and notifies the PageListener. The current
 * page is kept in the shared Configure.curentPage, and onLayout scrolls back to it.
 */
package com.norsazo.focus.view.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子视图占一整页，左右滑动翻页。当前页记在Configure.curentPage。
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling threshold in pixels per second, since velocity is computed in units of 1000 ms; a
	 * faster release moves one page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	public interface PageListener {
		void page(int page);
	}

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private PageListener pageListener;
	private int mTouchSlop;
	private float mLastX;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is forced to exactly the container's size, so one child fills one page.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width; with a width of 720 the third child (i = 2)
			// sits at 1440..2160.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// On a size or position change, and only when no animation is running, jumps to the stored
		// page so the same page stays in view.
		if (changed && mScroller.isFinished()) {
			scrollTo(Configure.curentPage * width, 0);
		}
	}

	/**
	 * 滚到第whichScreen页（超出范围时取最近的页），并通知PageListener
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to 0..childCount-1: with 3 children, 5 becomes 2 and -1 becomes 0. With no
		// children, min gives -1 and max turns that into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		Configure.curentPage = whichScreen;
		int dx = whichScreen * getWidth() - getScrollX();
		if (dx != 0) {
			// The duration is twice the distance in pixels, so 360 px takes 720 ms; computeScroll
			// then drives the frames.
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
			invalidate();
		}
		// The listener is notified even when the page does not change, so it must be set before
		// any snap.
		pageListener.page(whichScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps requesting frames until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch that lands during a page animation is intercepted at once, so the finger can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point, so slow drift adds up until it passes the touch slop
			// and exceeds the vertical movement.
			float dx = Math.abs(ev.getX() - mDownX);
			// 编辑模式下不翻页，触摸交给网格
			if (Configure.CURRENT_MODE == 0 && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Resets the reference point, so the first scroll step in onTouchEvent does not
				// jump by the slop distance.
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily and released on every up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap, so the finger takes over from the current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int delta = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Scrolling stays within 0..(childCount-1)*width with no overscroll; 3 pages of 720 px
			// allow 0..1440.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Rounds to the nearest page: scrollX 1000 with width 720 gives (1000+360)/720 = 1. A
			// width of 0 yields page 0 instead of dividing by zero.
			int page = getWidth() == 0 ? 0 : (getScrollX() + getWidth() / 2) / getWidth();
			// A fast fling overrides the rounded page and moves exactly one page from the current
			// one. Positive velocity, a finger moving right, goes back; negative velocity goes
			// forward. Both stop at the ends.
			if (velocity > SNAP_VELOCITY && Configure.curentPage > 0) {
				page = Configure.curentPage - 1;
			} else if (velocity < -SNAP_VELOCITY && Configure.curentPage < getChildCount() - 1) {
				page = Configure.curentPage + 1;
			}
			snapToScreen(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Consumes every event, including a down that arrives here because no child took it.
		return true;
	}
}
