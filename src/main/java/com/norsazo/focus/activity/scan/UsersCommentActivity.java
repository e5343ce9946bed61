package com.norsazo.focus.activity.scan;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.UserCommentListAdapter;
import com.norsazo.focus.commom.bean.UserCommentInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的评论和赞
 */
public class UsersCommentActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	private XListView mAdapterView;
	private UserCommentListAdapter adapter;
	private View backBtn, loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		((TextView) findViewById(R.id.tag_name)).setText(R.string.users_comment_title);
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		adapter = new UserCommentListAdapter(this, false);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
		initData();
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getUsersComment");
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/friendsScan", params);
		new DataLoader().getData(url, this, new DataLoader.DataListener() {
			@Override
			public void onFinish(String source) {
				loading.setVisibility(View.GONE);
				mAdapterView.stopRefresh();
				try {
					adapter.refresh(UserCommentInfo.parseJSONArrayToList(new JSONObject(source).getJSONArray("list")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				loading.setVisibility(View.GONE);
				mAdapterView.stopRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}
	}

	public void onRefresh() {
		initData();
	}

	public void onLoadMore() {
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
