/*
 * Process-wide static state shared by the paged drag grid classes, read and written directly with
 * no locking. init must run with an Activity before screenWidth and screenDensity hold real
 * values; until then both are 0.
 */
package com.norsazo.focus.view.drag;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 拖动分页网格（MyFocusActivity、DragGrid、ScrollLayout）共用的状态
 */
public class Configure {
	/** 0 普通，1 编辑（显示删除图标） */
	public static int CURRENT_MODE = 0;
	public static boolean isMove = false;
	public static boolean isChangingPage = false;
	/** 拖到删除区域上 */
	public static boolean isDelDark = false;
	/** 当前页，从0开始 */
	public static int curentPage = 0;
	public static int countPages = 0;
	/** 要删除的item位置 */
	public static int removeItem = 0;
	public static int screenWidth = 0;
	public static float screenDensity = 0;

	public static void init(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
	}
}
