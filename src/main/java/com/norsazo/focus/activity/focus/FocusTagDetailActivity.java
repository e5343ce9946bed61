package com.norsazo.focus.activity.focus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.ContentListAdapter;
import com.norsazo.focus.adapter.ContentListNoPicAdapter;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToDetailClick;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

import java.util.List;

/**
 * 我关注的标签在startTime到endTime之间的内容
 */
public class FocusTagDetailActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	public static final int REFRESH = 3;

	private XListView mAdapterView;
	private DiguBaseAdapter<ContentInfo> adapter;
	private View backBtn, loading;
	private String tagName, type = "", startTime, endTime;
	private int focusId;
	private int pageId = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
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
		if (scanMode == 1) {
			adapter = new ContentListSmallPicAdapter(this);
		} else if (scanMode == 2) {
			adapter = new ContentListNoPicAdapter(this);
		} else {
			adapter = new ContentListAdapter(this);
		}

		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		((TextView) findViewById(R.id.tag_name)).setText(tagName);
		backBtn.setOnClickListener(this);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
		mAdapterView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有一个头，位置减一
				new ToDetailClick(FocusTagDetailActivity.this, adapter.getList().get(position - 1).getContentId()).onClick(view);
			}
		});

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
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case ContentInfoManager.REQUEST_OK_LOCAL:
			case ContentInfoManager.REQUEST_OK_WEB:
				List<ContentInfo> list = (List<ContentInfo>) msg.obj;
				if (msg.arg1 == LOADMORE) {
					adapter.addItemLast(list);
					adapter.notifyDataSetChanged();
					mAdapterView.stopLoadMore(list.size() < pageSize ? XListView.LOAD_NO_MORE : XListView.LOAD_NORMAL);
				} else {
					// 网络结果替换本地结果
					adapter.refresh(list);
					mAdapterView.stopRefresh();
				}
				break;
			case ContentInfoManager.REQUEST_FAIL:
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
				break;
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
		pageId = 1;
		initData(REFRESH, ContentInfoManager.FROM_WEB);
	}

	public void onLoadMore() {
		pageId++;
		initData(LOADMORE, ContentInfoManager.FROM_WEB);
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
