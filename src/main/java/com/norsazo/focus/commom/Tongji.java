package com.norsazo.focus.commom;

import android.content.Context;

import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;

/**
 * 统计:启动、分享、短信邀请,上报给服务器
 */
public class Tongji {

	private static final String URL = "http://api.example/focus/tongji";

	private Context context;

	public Tongji(Context context) {
		this.context = context;
	}

	/**
	 * 启动应用,newUser 为未登录的新用户
	 */
	public void startApp(boolean newUser) {
		post(new PostParameter[] { new PostParameter("method", "startApp"),
				new PostParameter("newUser", newUser ? 1 : 0) });
	}

	/**
	 * 分享内容,channel 为 sms、wechat、timeline 等
	 */
	public void shareContent(String channel, int type, int contentId, String inviteCode) {
		post(new PostParameter[] { new PostParameter("method", "shareContent"),
				new PostParameter("shareChannel", channel), new PostParameter("type", type),
				new PostParameter("contentId", contentId), new PostParameter("inviteCode", inviteCode) });
	}

	/**
	 * 短信邀请
	 */
	public void phoneInvite(String phone, String inviteCode, int contentId) {
		post(new PostParameter[] { new PostParameter("method", "phoneInvite"),
				new PostParameter("phone", phone), new PostParameter("inviteCode", inviteCode),
				new PostParameter("contentId", contentId) });
	}

	private void post(PostParameter[] params) {
		new DataUploader().upload(URL, params, context, null);
	}
}
