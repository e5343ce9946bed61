/*
 * Lists the content of one followed tag between the startTime and endTime extras. The adapter
 * style comes from the saved reading mode. onCreate requests page 1 from the local store and then
 * from the web, and the handler fills or extends the list. Pull-to-refresh and load-more request
 * further web pages through the same path.
 */
package com.norsazo.focus.activity.focus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.activity.base.BaseListActivity;
import com.norsazo.focus.adapter.ContentListAdapter;
import com.norsazo.focus.adapter.ContentListNoPicAdapter;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.List;

/**
 * 我关注的标签在startTime到endTime之间的内容
 */
public class FocusTagDetailActivity extends BaseListActivity {

	private DiguBaseAdapter<ContentInfo> adapter;
	/**
	 * type stays "" unless a tagInfo extra is passed.
	 */
	private String tagName, type = "", startTime, endTime;
	private int focusId;
	private int pageId = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tagName = getIntent().getStringExtra("tagName");
		focusId = getIntent().getIntExtra("focusId", 0);
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		FocusTagInfo tagInfo = (FocusTagInfo) getIntent().getSerializableExtra("tagInfo");
		if (tagInfo != null) {
			type = tagInfo.getType();
		}

		// 阅读模式同TagDetailActivity：1 小图，2 无图，其他大图
		int scanMode = FocusApplication.getInstance()
				.getSharedPreferences("digufocus", Context.MODE_PRIVATE)
				.getInt("scan_mode", 1);
		// A missing preference reads as 1, so the small-picture adapter is the default.
		if (scanMode == 1) {
			adapter = new ContentListSmallPicAdapter(this);
		} else if (scanMode == 2) {
			adapter = new ContentListNoPicAdapter(this);
		} else {
			adapter = new ContentListAdapter(this);
		}
		initList(tagName, adapter, true);
		openDetailOnClick(adapter);

		// 先读本地，再取网络
		initData(LOAD, ContentInfoManager.FROM_LOCAL);
		initData(LOAD, ContentInfoManager.FROM_WEB);
	}

	private void initData(int actionType, int fromType) {
		ContentInfoManager.getInstance(this).getTagDetailContent(pageId, pageSize,
				actionType, type, tagName, focusId, 0, handler, fromType,
				startTime, endTime);
	}

	/**
	 * 101 本地、102 网络，arg1 为 LOAD/LOADMORE/REFRESH
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Any other message code, such as a failure, only stops the loading indicators.
			if (msg.what != ContentInfoManager.REQUEST_OK_LOCAL && msg.what != ContentInfoManager.REQUEST_OK_WEB) {
				stopLoading(XListView.LOAD_NORMAL);
				return;
			}
			List<ContentInfo> list = (List<ContentInfo>) msg.obj;
			if (msg.arg1 == LOADMORE) {
				adapter.addItemLast(list);
				adapter.notifyDataSetChanged();
			} else {
				// 网络结果替换本地结果
				adapter.refresh(list);
			}
			// Fewer rows than a page marks the end: with pageSize 20, a page of 13 rows reports
			// LOAD_NO_MORE, while exactly 20 reports LOAD_NORMAL.
			stopLoading(list.size() < pageSize ? XListView.LOAD_NO_MORE : XListView.LOAD_NORMAL);
		}
	};

	public void onRefresh() {
		// Refresh restarts at page 1, and its result replaces the list.
		pageId = 1;
		initData(REFRESH, ContentInfoManager.FROM_WEB);
	}

	public void onLoadMore() {
		// pageId is advanced before the request, so the first load-more asks for page 2.
		pageId++;
		initData(LOADMORE, ContentInfoManager.FROM_WEB);
	}
}
