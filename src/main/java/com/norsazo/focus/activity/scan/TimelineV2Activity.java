/*
 * Shows content that friends commented on, paged by two timestamps. onRefresh asks with both
 * timestamps at 0. handler parses the JSON reply into rows and stores friendsLastTime and
 * recommendLastTime, which onLoadMore sends to get the next page of COUNT items. A page shorter
 * than COUNT turns off further loading.
 */
package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseListActivity;
import com.norsazo.focus.adapter.TimelineListV2Adapter;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.FriendsCircleContentInfoV2;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 侃友评论过的内容（扫一扫热点），TimelineListV2Adapter 显示
 */
public class TimelineV2Activity extends BaseListActivity {

	/** 最近点开的内容及其行号，由 TimelineListV2Adapter 写入 */
	public static int newContentId;
	public static int newPosition;

	/**
	 * Used as the page size, and also as the threshold for deciding there is no more.
	 */
	private static final int COUNT = 20;

	private TimelineListV2Adapter adapter;
	/**
	 * These stay 0 until the first successful reply. If a reply lacks a field, optLong sets it
	 * back to 0.
	 */
	private long friendsLastTime = 0, recommendLastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new TimelineListV2Adapter(this);
		initList(getString(R.string.timeline_title), adapter, true);
		onRefresh();
	}

	/**
	 * REQUEST_OK 带整个回复：list 以及下一页用的 friendsLastTime、recommendLastTime
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// On failure the cursors and the rows are left as they were.
			if (msg.what != ContentInfoManager.REQUEST_OK) {
				stopLoading(XListView.LOAD_NORMAL);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			// A null list is tolerated, because addItemLast and refresh both skip null.
			List<FriendsCircleContentInfoV2> list = FriendsCircleContentInfoV2.parseJSONArrayToList(json.optJSONArray("list"));
			friendsLastTime = json.optLong("friendsLastTime");
			recommendLastTime = json.optLong("recommendLastTime");
			if (msg.arg1 == LOADMORE) {
				adapter.addItemLast(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.refresh(list);
			}
			// A full page of 20 keeps loading on. A page of 13, or a null list, ends it.
			stopLoading(list == null || list.size() < COUNT ? XListView.LOAD_NO_MORE : XListView.LOAD_NORMAL);
		}
	};

	public void onRefresh() {
		// Zero timestamps ask for the newest page.
		ContentInfoManager.getInstance(this).getFriendsCommentContent(REFRESH, handler, 0, 0, COUNT);
	}

	public void onLoadMore() {
		ContentInfoManager.getInstance(this).getFriendsCommentContent(LOADMORE, handler,
				friendsLastTime, recommendLastTime, COUNT);
	}
}
