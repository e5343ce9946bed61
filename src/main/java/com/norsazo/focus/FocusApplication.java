/*
 * Keeps one static reference to the running application and fills the shared size fields in
 * Constant from the display when the process starts. It also holds a list of activities that
 * callers register with addActivity, so they can later be finished newest-first in batches or all
 * at once.
 */
package com.norsazo.focus;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.norsazo.focus.commom.Constant;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口:记录打开的 Activity,启动时算出屏幕与图片尺寸
 */
public class FocusApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static FocusApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static FocusApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initScreen();
	}

	private void initScreen() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Constant.metrics = metrics;
		Constant.screenWidth = metrics.widthPixels;
		Constant.screenHeight = metrics.heightPixels;
		Resources res = getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// When the platform dimen is missing, 25 dp is used, so a density of 2.0 gives 50 px.
		Constant.statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : (int) (25 * metrics.density);

		Constant.imageDetailPicSize = Constant.screenWidth;
		Constant.contentListWidth = Constant.screenWidth;
		// Every size below comes from the width alone: a 1080 px wide screen gives list items of
		// 1080×540 and scan thumbnails of 360×360.
		Constant.contentListHeight = Constant.screenWidth / 2;
		Constant.scanImageWidth = Constant.screenWidth / 3;
		Constant.scanImageHeight = Constant.screenWidth / 3;
		Constant.focusTagWidth = Constant.screenWidth / 2;
		Constant.focusTagHeight = Constant.screenWidth / 2;
		Constant.focusTagTopWidth = Constant.screenWidth;
		Constant.focusTagTopHeight = Constant.screenWidth / 2;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭最近打开的 n 个 Activity
	 */
	public void clear(int n) {
		// Entries that are already finishing are dropped from the list without counting toward n:
		// with [A, B, C] and C finishing, clear(1) removes C and then finishes B.
		while (n > 0 && !activityList.isEmpty()) {
			Activity activity = activityList.remove(activityList.size() - 1);
			if (!activity.isFinishing()) {
				activity.finish();
				n--;
			}
		}
	}

	public void clearAll() {
		while (!activityList.isEmpty()) {
			activityList.remove(0).finish();
		}
	}
}
