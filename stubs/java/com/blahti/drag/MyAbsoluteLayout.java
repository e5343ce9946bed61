// Stand-in for the com.blahti.drag drag-and-drop library (no registry serves it): a layout that
// places each child at its LayoutParams x, y (android:layout_x / layout_y in XML).
package com.blahti.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class MyAbsoluteLayout extends AbsoluteLayout {

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/** 子view的位置 x, y */
	public static class LayoutParams extends AbsoluteLayout.LayoutParams {

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
