/*
 * A GridView that measures to the full height of all its rows, so inside a scrolling parent it
 * shows every row and does not scroll itself.
 */
package com.norsazo.focus.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不自己滚动的GridView：高度按全部内容展开，用在可滚动的页面里。
 */
public class SimpleGridView extends GridView {

	public SimpleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Unless the parent fixed the height, measures against a very large AT_MOST bound; the
			// shift keeps the size within the bits left free by the mode stored in the top two
			// bits of a MeasureSpec.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
