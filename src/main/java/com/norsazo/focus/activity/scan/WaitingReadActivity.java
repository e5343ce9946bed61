/*
 * Lists friends-circle items marked read-later, paging through the whole friends-circle list by
 * lastId. onCreate does the first load, onRefresh reloads from id 0, and onLoadMore continues from
 * lastId. handler takes the next lastId from arg1, keeps only items with readLaterStatus 1, and
 * appends or replaces rows based on arg2.
 */
package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseListActivity;
import com.norsazo.focus.adapter.TimelineListAdapter;
import com.norsazo.focus.db.manager.FriendsCircleInfoManager;
import com.norsazo.focus.db.model.FriendsCircleContentInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 稍后阅读：朋友圈内容中 readLaterStatus 为 1 的条目
 */
public class WaitingReadActivity extends BaseListActivity {

	/**
	 * This many items are fetched before filtering, so a page can show fewer rows.
	 */
	private static final int PAGE_SIZE = 20;

	private TimelineListAdapter adapter;
	private int lastId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new TimelineListAdapter(this, false);
		initList(getString(R.string.waiting_read_title), adapter, true);
		// The first open uses the LOAD type with lastId still 0.
		FriendsCircleInfoManager.getInstance(this).getFriendsCircleList(handler, lastId, PAGE_SIZE, LOAD, false);
	}

	/**
	 * arg1 为下一页的 lastId，arg2 为操作类型
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Loading stops before the result is checked, so it also stops on failure.
			stopLoading(XListView.LOAD_NORMAL);
			if (msg.what == FriendsCircleInfoManager.REQUEST_FAIL) {
				return;
			}
			// The cursor is taken before filtering, so it moves past items that are dropped. A
			// page of 20 with 3 read-later items shows 3 rows, and the next load starts after all
			// 20.
			lastId = msg.arg1;
			List<FriendsCircleContentInfo> list = new ArrayList<FriendsCircleContentInfo>();
			for (FriendsCircleContentInfo info : (List<FriendsCircleContentInfo>) msg.obj) {
				if (info.isReadLaterStatus() == 1) {
					list.add(info);
				}
			}
			// Any type other than LOADMORE, including LOAD and REFRESH, replaces the list.
			if (msg.arg2 == LOADMORE) {
				adapter.addItemLast(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.refresh(list);
			}
		}
	};

	/** FriendsCircleInfoManager 对 type 3 (REFRESH) 不读本地 */
	public void onRefresh() {
		// Starts from 0 instead of lastId. The last argument is true here and false for the other
		// two calls.
		FriendsCircleInfoManager.getInstance(this).getFriendsCircleList(handler, 0, PAGE_SIZE, REFRESH, true);
	}

	public void onLoadMore() {
		FriendsCircleInfoManager.getInstance(this).getFriendsCircleList(handler, lastId, PAGE_SIZE, LOADMORE, false);
	}
}
