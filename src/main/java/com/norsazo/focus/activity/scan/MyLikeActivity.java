/*
 * Lists the articles the user liked, paged by a cursor kept in the static lastCommentId. onRefresh
 * resets the cursor to "0" and requests the first page. onLoadMore sends whatever cursor
 * ContentInfoManager left there. handler appends or replaces rows based on msg.arg1, and turns off
 * load-more once the cursor reads "-1".
 */
package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseListActivity;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.List;

/**
 * 我喜欢的文章
 */
public class MyLikeActivity extends BaseListActivity {

	/** 下一页的游标，由 ContentInfoManager 更新，"-1" 表示没有更多 */
	public static String lastCommentId = "0";

	private ContentListSmallPicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ContentListSmallPicAdapter(this);
		initList(getString(R.string.my_like_title), adapter, true);
		openDetailOnClick(adapter);
		// The first page goes through the refresh path, so the cursor is reset first.
		onRefresh();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == ContentInfoManager.REQUEST_OK) {
				// arg1 carries back the REFRESH or LOADMORE value that was passed to getMyLike.
				if (msg.arg1 == LOADMORE) {
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				} else {
					adapter.refresh((List<ContentInfo>) msg.obj);
				}
			}
			// Runs on failure too, so loading always stops. The cursor must already be updated
			// when the message arrives for this check to work.
			stopLoading("-1".equals(lastCommentId) ? XListView.LOAD_NO_MORE : XListView.LOAD_NORMAL);
		}
	};

	public void onRefresh() {
		// Reset before the call, because the request reads this value.
		lastCommentId = "0";
		ContentInfoManager.getInstance(this).getMyLike(lastCommentId, REFRESH, handler);
	}

	public void onLoadMore() {
		ContentInfoManager.getInstance(this).getMyLike(lastCommentId, LOADMORE, handler);
	}
}
