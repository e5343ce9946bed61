/*
 * Writes content lists through the ContentInfoManager singleton's service. list goes to insertToDB
 * under tag, and shareInfos goes to inserToShare. A null or empty list skips its own step, so a
 * caller can pass only one of them.
 */
package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;

import java.util.List;

/**
 * 插入内容数据线程
 * 
 */
public class BatchInsertContentTask implements Runnable {
	
	private List<ContentInfo> list;
	private String tag;
	private Context context;
	private List<ContentInfo> shareInfos;

	public BatchInsertContentTask(Context context, String tag,
			List<ContentInfo> list, List<ContentInfo> shareInfos) {
		this.list = list;
		this.tag = tag;
		this.context = context;
		this.shareInfos = shareInfos;
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			ContentInfoManager.getInstance(context).getContentInfoService()
					.insertToDB(tag, list);
		}
		// This step runs after the tag insert on the same thread. It does not depend on whether
		// the first list was skipped.
		if (shareInfos != null && shareInfos.size() > 0) {
			ContentInfoManager.getInstance(context).getContentInfoService()
					.inserToShare(shareInfos);
		}
	}

}
