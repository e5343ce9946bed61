/*
 * Saves recommended items through RecommentInfoManager's service. The date decides the flag given
 * to insertToDB. When a date is present, it also records a day entry holding the date, time, cover
 * image and the items' newsIds, passed through StringUtils.joinForStr with ','.
 */
package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.db.manager.RecommentInfoManager;
import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommentInfoTask implements Runnable {
	private List<RecommentInfo> list;
	private String date;
	private int time;
	private String coverImg;
	private Context context;

	public RecommentInfoTask(Context context, String date, int time,
			String coverImg, List<RecommentInfo> list) {
		this.list = list;
		this.date = date;
		this.time = time;
		this.context = context;
		this.coverImg = coverImg;
	}

	@Override
	public void run() {
		// A non-null date gives insertToDB(list, false) plus the day record. A null date gives
		// insertToDB(list, true) and no day record.
		if (date != null) {
			RecommentInfoManager.getInstance(context)
					.getRecommentInfoService().insertToDB(list, false);

			// newsIds keep list order, with one id per item.
			List<Integer> newsIds = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				newsIds.add(list.get(i).getNewsId());
			}

			RecommentInfoManager.getInstance(context)
					.getRecommentInfoService()
					.inserToDay(date, time, coverImg,
							StringUtils.joinForStr(newsIds, ','));
		} else {
			RecommentInfoManager.getInstance(context)
					.getRecommentInfoService().insertToDB(list, true);
		}
	}

}
