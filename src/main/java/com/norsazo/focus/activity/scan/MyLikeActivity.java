package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.clickEvent.ToDetailClick;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

import java.util.List;

/**
 * 我喜欢的文章
 */
public class MyLikeActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	/** 下一页的游标，由 ContentInfoManager 更新，"-1" 表示没有更多 */
	public static String lastCommentId = "0";

	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	public static final int REFRESH = 3;

	private XListView mAdapterView;
	private ContentListSmallPicAdapter adapter;
	private View backBtn, loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		((TextView) findViewById(R.id.tag_name)).setText(R.string.my_like_title);
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		adapter = new ContentListSmallPicAdapter(this);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
		mAdapterView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有一个头，位置减一
				new ToDetailClick(MyLikeActivity.this, adapter.getList().get(position - 1).getContentId()).onClick(view);
			}
		});
		lastCommentId = "0";
		ContentInfoManager.getInstance(this).getMyLike(lastCommentId, LOAD, handler);
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			mAdapterView.stopRefresh();
			if (msg.what == ContentInfoManager.REQUEST_OK) {
				if (msg.arg1 == LOADMORE) {
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				} else {
					adapter.refresh((List<ContentInfo>) msg.obj);
				}
			}
			mAdapterView.stopLoadMore("-1".equals(lastCommentId) ? XListView.LOAD_NO_MORE : XListView.LOAD_NORMAL);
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
		lastCommentId = "0";
		ContentInfoManager.getInstance(this).getMyLike(lastCommentId, REFRESH, handler);
	}

	public void onLoadMore() {
		ContentInfoManager.getInstance(this).getMyLike(lastCommentId, LOADMORE, handler);
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
