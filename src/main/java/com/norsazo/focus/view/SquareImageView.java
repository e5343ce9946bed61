/*
 * An ImageView whose height is forced to equal its measured width.
 */
package com.norsazo.focus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度等于宽度的ImageView
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure, so the width already reflects the parent's constraints; the
		// height measured there is discarded.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
