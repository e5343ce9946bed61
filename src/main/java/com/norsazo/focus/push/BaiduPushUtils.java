/*
 * Stores and reads push-registration ids in private SharedPreferences named by SHAREPRE_PUSH_KEY.
 * saveBaiduPush writes four values and mirrors the channel and user ids in static fields, while
 * the getters read back from preferences.
 */
package com.norsazo.focus.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsazo.focus.commom.Constant;

public class BaiduPushUtils {
	private static BaiduPushUtils pushUtils;
	public static final String SHAREPRE_PUSH_KEY = "digu_focus_push";
	private Context context;
	/**
	 * Set only by saveBaiduPush, so it is null in a process where no save has run.
	 */
	public static String CHANNEL_ID;
	public static String USER_ID;
	
	private BaiduPushUtils() {}
	
	private BaiduPushUtils(Context cx) {
		context = cx;
	}
	
	public static BaiduPushUtils getInstance(Context context) {
		return pushUtils == null ? new BaiduPushUtils(context) : pushUtils;
	}
	
	public void saveBaiduPush(String appid, String channelId, String baiduUserId) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPRE_PUSH_KEY,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("appid", appid);
		editor.putString("channel_id", channelId);
		editor.putString("user_id", baiduUserId);
		// Stores the current app user id from Constant.USERID as it is at save time.
		editor.putInt("diguUserId", Constant.USERID);
		// commit writes synchronously before the static fields are updated.
		editor.commit();
		CHANNEL_ID = channelId;
		USER_ID = baiduUserId;
	}
	
	public String getChannelId() {
		SharedPreferences sp = context.getSharedPreferences(SHAREPRE_PUSH_KEY,Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been saved yet.
		return sp.getString("channel_id", "");
	}
	
	public String getUserId() {
		SharedPreferences sp = context.getSharedPreferences(SHAREPRE_PUSH_KEY,Context.MODE_PRIVATE);
		return sp.getString("user_id", "");
	}
}
