/*
 * Shows the comments and likes the user received, loaded by a single request with no paging.
 * onRefresh builds the URL with method getUsersComment. DataLoader hands the raw reply to
 * onFinish, which parses the "list" array into the adapter. onLoadMore does nothing.
 */
package com.norsazo.focus.activity.scan;

import android.os.Bundle;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseListActivity;
import com.norsazo.focus.adapter.UserCommentListAdapter;
import com.norsazo.focus.commom.bean.UserCommentInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的评论和赞
 */
public class UsersCommentActivity extends BaseListActivity {

	private UserCommentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new UserCommentListAdapter(this, false);
		initList(getString(R.string.users_comment_title), adapter, false);
		onRefresh();
	}

	public void onRefresh() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getUsersComment");
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/friendsScan", params);
		new DataLoader().getData(url, this, new DataLoader.DataListener() {
			@Override
			public void onFinish(String source) {
				// Loading is stopped before parsing, so the indicator stops even when parsing
				// throws.
				stopLoading(XListView.LOAD_NORMAL);
				try {
					// If the reply is not JSON or has no "list", a JSONException is thrown and
					// caught below, and the rows from before stay.
					adapter.refresh(UserCommentInfo.parseJSONArrayToList(new JSONObject(source).getJSONArray("list")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				// A failed request leaves the current rows unchanged.
				stopLoading(XListView.LOAD_NORMAL);
			}
		});
	}

	public void onLoadMore() {
	}
}
