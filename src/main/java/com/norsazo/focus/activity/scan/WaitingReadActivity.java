package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.TimelineListAdapter;
import com.norsazo.focus.db.manager.FriendsCircleInfoManager;
import com.norsazo.focus.db.model.FriendsCircleContentInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 稍后阅读：朋友圈内容中 readLaterStatus 为 1 的条目
 */
public class WaitingReadActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	/** FriendsCircleInfoManager 对 type 3 不读本地 */
	public static final int REFRESH = 3;
	private static final int PAGE_SIZE = 20;

	private XListView mAdapterView;
	private TimelineListAdapter adapter;
	private View backBtn, loading;
	private int lastId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		((TextView) findViewById(R.id.tag_name)).setText(R.string.waiting_read_title);
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		adapter = new TimelineListAdapter(this, false);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
		FriendsCircleInfoManager.getInstance(this).getFriendsCircleList(handler, lastId, PAGE_SIZE, LOAD, false);
	}

	/**
	 * arg1 为下一页的 lastId，arg2 为操作类型
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			mAdapterView.stopRefresh();
			mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
			if (msg.what == FriendsCircleInfoManager.REQUEST_FAIL) {
				return;
			}
			lastId = msg.arg1;
			List<FriendsCircleContentInfo> list = new ArrayList<FriendsCircleContentInfo>();
			for (FriendsCircleContentInfo info : (List<FriendsCircleContentInfo>) msg.obj) {
				if (info.isReadLaterStatus() == 1) {
					list.add(info);
				}
			}
			if (msg.arg2 == LOADMORE) {
				adapter.addItemLast(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.refresh(list);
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
		FriendsCircleInfoManager.getInstance(this).getFriendsCircleList(handler, 0, PAGE_SIZE, REFRESH, true);
	}

	public void onLoadMore() {
		FriendsCircleInfoManager.getInstance(this).getFriendsCircleList(handler, lastId, PAGE_SIZE, LOADMORE, false);
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
