/*
 * Stores friends-circle entries in two steps. First the entries go through
 * FriendsCircleInfoManager's insertToDB. Then the ContentInfo each entry carries goes through
 * ContentInfoManager's insertToDB with an empty tag.
 */
package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.manager.FriendsCircleInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FriendsCircleContentInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendsCircleInfoTask implements Runnable {
	private Context context;
	private List<FriendsCircleContentInfo> list;

	public FriendsCircleInfoTask(Context context,
			List<FriendsCircleContentInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public void run() {
		FriendsCircleInfoManager.getInstance(context)
				.getFriendsCircleInfoService().insertToDB(list);
		
		// One ContentInfo per entry, in list order. run reads list.size(), so list must not be
		// null.
		List<ContentInfo> contentList = new ArrayList<ContentInfo>();
		for (int i = 0; i < list.size(); i++) {
			contentList.add(list.get(i).getContentInfo());
		}
		ContentInfoManager.getInstance(context).getContentInfoService()
				.insertToDB("", contentList);
	}

}
