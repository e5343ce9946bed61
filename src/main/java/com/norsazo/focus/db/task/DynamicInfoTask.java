package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.DynamicInfoManager;
import com.norsazo.focus.db.model.DynamicInfo;

import java.util.List;

/**
 * 保存好友动态线程
 * 
 */
public class DynamicInfoTask implements Runnable {

	private Context context;
	private List<DynamicInfo> list;

	public DynamicInfoTask(Context context, List<DynamicInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			DynamicInfoManager.getInstance(context).getDynamicInfoService()
					.insert(list);
		}
	}

}
