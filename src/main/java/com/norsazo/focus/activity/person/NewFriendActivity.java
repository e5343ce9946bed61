/*
 * Shows pending friend messages for the logged-in user from one friendsMsg request and offers a
 * button that opens InviteFriendActivity. A successful response first clears the new-friend
 * counter, both the static PersonActivity.newFriendCount and the saved newFriendsCount preference.
 * It then parses msgList into rows for a UserListAdapter of type TYPE.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.UserListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.SharedPreferencesUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity implements View.OnClickListener {

	private View backBtn;
	private View addBtn;
	Context context;
	private LoadingDialog loadingDialog;
	private DataLoader dataLoader;
	private ListView friendList;
	private View loading;
	/**
	 * Adapter type used for these rows; -1 lies outside the InviteFriendResultActivity mode values
	 * 0 to 4.
	 */
	public static final int TYPE = -1;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friends);
		context = this;
		loadingDialog = LoadingDialog.createDialog(context);
		dataLoader = new DataLoader();
		uid = Constant.USERID;
		initViews();
		initData();
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		addBtn = findViewById(R.id.add_friend_btn);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		friendList = (ListView) findViewById(R.id.friends_listview);
		loading = findViewById(R.id.loading_ll);
	}

	public void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("headPicSize", "100");
		// userId is sent as the decimal text of Constant.USERID, captured in onCreate.
		params.put("userId", String.valueOf(uid));
		String url = UrlUtility.getUrl(
				"http://api.newsreader.example/focus/friendsMsg", params);
		dataLoader.getData(url, context, new DataLoader.DataListener() {

			@Override
			public void onFinish(String source) {
				// The counter is cleared before parsing, so it resets even when msgList is missing
				// or malformed.
				PersonActivity.newFriendCount = 0;
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("newFriendsCount", 0);
				SharedPreferencesUtils.saveData(dataMap);
				try {
					JSONArray msgArray = new JSONObject(source)
							.getJSONArray("msgList");
					UserListAdapter adapter = new UserListAdapter(context,TYPE);
					UserInfo parser = new UserInfo();
					List<UserInfo> list = parser.parseJSONArrayToList(msgArray);
					adapter.addItemLast(list);
					friendList.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits after the try, so the loading view goes away whether or not parsing
				// succeeded.
				loading.setVisibility(View.GONE);
			}

			// On failure nothing changes: the loading view stays and the counter keeps its value.
			@Override
			public void onFail(String msg) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		} else if (v == addBtn) {
			Intent intent = new Intent();
			intent.setClass(context, InviteFriendActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
	}
}
