package com.norsazo.focus.commom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 全局常量与当前登录用户信息
 */
public class Constant {

	public static int USERID = 0;
	public static String USERNAME = "";
	public static String HEADPIC = "";
	public static int USERSEX = 0;
	public static String ACCESS_TOKEN = "";
	public static String XMPP_USERNAME = "";
	public static String XMPP_PASSWORD = "";
	public static boolean HAS_LOGIN = false;

	public static boolean IS_SUBMIT_BOOK = false;
	public static boolean IS_SINA_BIND = false;
	public static boolean isTimelines = false;
	public static int weChatShareContentId = 0;
	public static Class CUR_TAB_CLASS;

	public static String channel = "focus";
	public static String version = "1.0";
	public static String deviceId = "";
	public static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/digufocus/photo/";

	/** 屏幕信息,启动时由 FocusApplication 设置 */
	public static DisplayMetrics metrics;
	public static int screenWidth;
	public static int screenHeight;
	public static int statusBarHeight;

	/** 请求的图片尺寸,由屏幕宽度算出 */
	public static int imageDetailPicSize;
	public static int contentListWidth;
	public static int contentListHeight;
	public static int scanImageWidth;
	public static int scanImageHeight;
	public static int focusTagWidth;
	public static int focusTagHeight;
	public static int focusTagTopWidth;
	public static int focusTagTopHeight;

	public static int CHAT_IMAGE_WIDTH = 200;
	public static int CHAT_NEWS_CONTENT_LENGTH = 60;
	public static int MESSAGE_CONTENT_LENGTH = 20;

	private static final String PREFS = "digufocus";

	public static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			deviceId = sp.getString("deviceId", "");
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = UUID.randomUUID().toString();
				}
				sp.edit().putString("deviceId", deviceId).commit();
			}
		}
		return deviceId;
	}

	/**
	 * 读取保存的登录信息(也读回这个用户是否启用了通讯录,SubmitAddressBook 记下的),返回是否已登录
	 */
	public static boolean checkLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		ACCESS_TOKEN = sp.getString("access_token", "");
		USERID = sp.getInt("userId", 0);
		USERNAME = sp.getString("userName", "");
		HEADPIC = sp.getString("headPic", "");
		USERSEX = sp.getInt("sex", 0);
		XMPP_USERNAME = sp.getString("xmppUserName", "");
		XMPP_PASSWORD = sp.getString("xmppPassword", "");
		HAS_LOGIN = sp.getBoolean("hasLogin", false);
		IS_SUBMIT_BOOK = USERID > 0 && sp.getInt("submitBookUserId", 0) == USERID;
		return HAS_LOGIN && USERID > 0 && !TextUtils.isEmpty(ACCESS_TOKEN);
	}

	/**
	 * 保存并应用登录用户信息
	 */
	public static void updateUserInfo(String token, int uid, String name, String head, int sex,
			String birthday, boolean hasLogin, String xmppUser, String xmppPwd) {
		SharedPreferences.Editor editor = com.norsazo.focus.FocusApplication.getInstance()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", token);
		editor.putInt("userId", uid);
		editor.putString("userName", name);
		editor.putString("headPic", head);
		editor.putInt("sex", sex);
		editor.putString("birthday", birthday);
		editor.putBoolean("hasLogin", hasLogin);
		editor.putString("xmppUserName", xmppUser);
		editor.putString("xmppPassword", xmppPwd);
		editor.commit();
		checkLogin(com.norsazo.focus.FocusApplication.getInstance());
	}
}
