package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.CategoryInfoManager;
import com.norsazo.focus.db.model.CategoryInfo;

import java.util.List;

/**
 * 保存推荐分类线程
 * 
 */
public class TagInfoTask implements Runnable {

	private Context context;
	private List<CategoryInfo> list;

	public TagInfoTask(Context context, List<CategoryInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			CategoryInfoManager.getInstance(context).getTagInfoService()
					.insert(list);
		}
	}

}
