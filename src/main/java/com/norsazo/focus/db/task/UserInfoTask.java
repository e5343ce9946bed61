/*
 * Hands a UserInfo list and its userId to the UserInfoManager service's insert when run; a null or
 * empty list writes nothing.
 */
package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.model.UserInfo;

import java.util.List;

/**
 * 插入用户信息线程
 * 
 */
public class UserInfoTask implements Runnable {

	private Context context;
	private List<UserInfo> list;
	private int userId;

	public UserInfoTask(int userId, Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
		this.userId = userId;
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			UserInfoManager.getInstance(context).getUserInfoService()
					.insert(userId, list);
		}
	}

}
