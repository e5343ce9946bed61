/*
 * Extends ScrollView to report every scroll position change to a single listener, and caps the
 * overscroll allowed during a fling at 30 dp while drags keep the platform's limit. The listener
 * must be set before the first scroll, because onScrollChanged calls it directly.
 */
package com.norsazo.focus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的ScrollView。快速滑到顶部时允许越过顶部一点再弹回（y为负）。
 */
public class CustomScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener;
	private int overflingDistance;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 30 dp converted to pixels; at density 2.0 a fling can run 60 px past the edge.
		overflingDistance = (int) (30 * context.getResources().getDisplayMetrics().density);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * Replaces only the vertical limit, and only for non-touch movement such as a fling;
	 * maxOverScrollX is passed through unchanged.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, isTouchEvent ? maxOverScrollY : overflingDistance, isTouchEvent);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
