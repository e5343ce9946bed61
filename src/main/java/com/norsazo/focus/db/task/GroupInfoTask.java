/*
 * Saves a GroupInfo list through the GroupInfoManager service when run, picking one of two inserts
 * by userId. A null or empty list writes nothing.
 */
package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.model.GroupInfo;

import java.util.List;

/**
 * 群组数据保存线程
 * 
 */
public class GroupInfoTask implements Runnable {

	private Context context;
	private List<GroupInfo> list;
	private int userId = 0;

	public GroupInfoTask(Context context, List<GroupInfo> list, int userId) {
		this.context = context;
		this.list = list;
		this.userId = userId;
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			// A userId above zero stores the list as that user's groups via insertUserGroupToDB.
			// Zero or a negative value, including the field's default 0, stores them as plain
			// groups via insertGroupToDB.
			if (userId > 0) {
				GroupInfoManager.getInstance(context).getGroupInfoService()
						.insertUserGroupToDB(list, userId);
			} else {
				GroupInfoManager.getInstance(context).getGroupInfoService()
						.insertGroupToDB(list);
			}
		}
	}

}
