package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.TimelineListV2Adapter;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.FriendsCircleContentInfoV2;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 侃友评论过的内容（扫一扫热点），TimelineListV2Adapter 显示
 */
public class TimelineV2Activity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	/** 最近点开的内容及其行号，由 TimelineListV2Adapter 写入 */
	public static int newContentId;
	public static int newPosition;

	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	public static final int REFRESH = 3;
	private static final int COUNT = 20;

	private XListView mAdapterView;
	private TimelineListV2Adapter adapter;
	private View backBtn, loading;
	private long friendsLastTime = 0, recommendLastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		((TextView) findViewById(R.id.tag_name)).setText(R.string.timeline_title);
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		adapter = new TimelineListV2Adapter(this);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
		ContentInfoManager.getInstance(this).getFriendsCommentContent(LOAD, handler, 0, 0, COUNT);
	}

	/**
	 * REQUEST_OK 带整个回复：list 以及下一页用的 friendsLastTime、recommendLastTime
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			mAdapterView.stopRefresh();
			if (msg.what == ContentInfoManager.REQUEST_OK) {
				JSONObject json = (JSONObject) msg.obj;
				List<FriendsCircleContentInfoV2> list = FriendsCircleContentInfoV2.parseJSONArrayToList(json.optJSONArray("list"));
				friendsLastTime = json.optLong("friendsLastTime");
				recommendLastTime = json.optLong("recommendLastTime");
				if (msg.arg1 == LOADMORE) {
					adapter.addItemLast(list);
					adapter.notifyDataSetChanged();
				} else {
					adapter.refresh(list);
				}
				mAdapterView.stopLoadMore(list == null || list.size() < COUNT ? XListView.LOAD_NO_MORE : XListView.LOAD_NORMAL);
			} else {
				mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}
	}

	public void onRefresh() {
		ContentInfoManager.getInstance(this).getFriendsCommentContent(REFRESH, handler, 0, 0, COUNT);
	}

	public void onLoadMore() {
		ContentInfoManager.getInstance(this).getFriendsCommentContent(LOADMORE, handler,
				friendsLastTime, recommendLastTime, COUNT);
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
