/*
 * Base for list screens. A subclass calls initList to build the tag_detail layout and bind its
 * adapter, may call openDetailOnClick to open articles from rows, and calls stopLoading when data
 * returns. initList must come first, because it sets the list and loading views that the other
 * methods use. The three action constants go out with requests and are read back by subclasses to
 * tell appending from replacing.
 */
package com.norsazo.focus.activity.base;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToDetailClick;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

/**
 * tag_detail 布局的列表页：标题、返回按钮、加载中、可下拉刷新的 XListView
 */
public abstract class BaseListActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	public static final int REFRESH = 3;

	protected XListView mAdapterView;
	private View backBtn, loading;

	protected void initList(CharSequence title, BaseAdapter adapter, boolean isPullLoad) {
		setContentView(R.layout.tag_detail);
		((TextView) findViewById(R.id.tag_name)).setText(title);
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullLoadEnable(isPullLoad);
		// Pull-to-refresh is always on; only load-more depends on isPullLoad.
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
	}

	/** 点一行打开文章详情（列表有一个头，位置减一） */
	protected void openDetailOnClick(final DiguBaseAdapter<ContentInfo> adapter) {
		mAdapterView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row position 1 maps to item 0 of the adapter list.
				new ToDetailClick(BaseListActivity.this, adapter.getList().get(position - 1).getContentId()).onClick(view);
			}
		});
	}

	/** 数据回来后：收起加载中、刷新头和加载更多（loadState 见 XListView.stopLoadMore） */
	protected void stopLoading(int loadState) {
		loading.setVisibility(View.GONE);
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore(loadState);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			// Called right after finish so that closing uses these animations.
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
