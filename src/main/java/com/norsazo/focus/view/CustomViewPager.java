/*
 * A ViewPager that adds nothing to the platform class beyond the constructor used for XML
 * inflation.
 */
package com.norsazo.focus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 推荐详情的翻页容器
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
