/*
 * Passes a FocusTagInfo list and its userId to the FocusTagInfoManager service's insert when run;
 * a null or empty list writes nothing.
 */
package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.FocusTagInfoManager;
import com.norsazo.focus.db.model.FocusTagInfo;

import java.util.List;

/**
 * 插入标签信息线程
 * 
 */
public class FocusTagInfoTask implements Runnable {

	private Context context;
	private List<FocusTagInfo> list;
	private int userId;

	public FocusTagInfoTask(int userId, Context context, List<FocusTagInfo> list) {
		this.context = context;
		this.list = list;
		this.userId = userId;
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			FocusTagInfoManager.getInstance(context).getFocusTagInfoService()
					.insert(userId, list);
		}
	}

}
