/*
 * Shows the user's friends grouped by initial, with a search box and a new-friend entry. onCreate
 * inflates a header holding the new-friend bar and badge and a footer holding the friend count,
 * then initData asks DataLoader for the list. onFinish parses the reply and posts the group array
 * to handler, which flattens every group's friends into dataList and builds the adapter and the
 * ABCbar index. Typing in the search box filters that same dataList, so search has nothing to
 * match until the load has completed. onResume refreshes the new-friend badge from
 * PersonActivity's static count.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.FriendsBookAdapter;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.ABCbar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsBookActivity extends BaseActivity implements
		View.OnClickListener, DataLoader.DataListener {
	private View backBtn;
	private View addFriendBtn;
	private View bookList;
	private ListView list;
	private TextView popView;
	private View header;
	private View footer;

	private View newFriendBar;
	private TextView newFriendCount;
	private EditText searchET;
	private ListView searchListView;
	private View searchList;
	private View noFriendInviteBtn;
	private View emptyView;
	Context context;
	private DataLoader dataLoader;
	private View loading;
	/**
	 * Used as the Message what value when posting to handler; handleMessage does not check it.
	 */
	private int actionType = LOAD;
	/**
	 * Flat list of friend objects, filled by handleMessage and read by the footer count and by
	 * searchBookFriends.
	 */
	private JSONArray dataList = new JSONArray();
	private static final int LOAD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_book);
		this.context = this;
		dataLoader = new DataLoader();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated before initViews, because the new-friend bar and badge are looked up inside
		// header and the friend count inside footer.
		header = layoutInflater.inflate(R.layout.friends_book_head, null);
		footer = layoutInflater.inflate(R.layout.friends_book_foot, null);
		initViews();
		initData();
	}

	public void initViews() {
		loading = findViewById(R.id.loading_ll);
		list = (ListView) findViewById(R.id.friends_listview);
		popView = (TextView) findViewById(R.id.pop_view);
		backBtn = findViewById(R.id.back_btn);
		addFriendBtn = findViewById(R.id.add_friend_btn);
		newFriendBar = header.findViewById(R.id.new_friend_bar);
		newFriendCount = (TextView) header.findViewById(R.id.new_friend_count);
		searchET = (EditText) findViewById(R.id.search_input);
		searchList = findViewById(R.id.search_list);
		searchListView = (ListView) findViewById(R.id.search_listview);
		bookList = findViewById(R.id.book_list);
		
		emptyView = findViewById(R.id.empty_content_view);
		noFriendInviteBtn = findViewById(R.id.no_friend_invite_btn);

		// Header and footer are attached here, before handleMessage sets any adapter.
		list.addHeaderView(header);
		list.addFooterView(footer);

		backBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		newFriendBar.setOnClickListener(this);
		noFriendInviteBtn.setOnClickListener(this);

		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke filters again, and clearing the box brings
				// the full list back.
				String key = s.toString();
				searchBookFriends(key);
			}
		});
	}

	public void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("headPicSize", "60");
		String url = UrlUtility.getUrl("http://androidapi.example/focus/friendsList", params);
		// The reply comes back through this activity's onFinish or onFail, since it is passed as
		// the DataListener.
		dataLoader.getData(url, context, this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		}
		if (v == addFriendBtn || v == noFriendInviteBtn) {
			Intent intent = new Intent();
			intent.setClass(context, InviteFriendActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
		if (v == newFriendBar) {
			Intent intent = new Intent();
			intent.setClass(context, NewFriendActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
	}

	@Override
	public void onFinish(String source) {
		// The reply is parsed only when its text contains "success"; otherwise, and on onFail, the
		// loading view stays visible and nothing else changes.
		if (source.contains("success")) {
			loading.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(source);
				JSONArray array = object.getJSONArray("list");
				// Hands the array to handler, so the views are built in handleMessage on the
				// handler's thread.
				handler.sendMessage(handler.obtainMessage(actionType, array));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFail(String msg) {

	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, which for an Activity is the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONArray array = (JSONArray) msg.obj;
				// The reply is an array of groups, each with "firstAlp" and a "friends" array;
				// e.g. group A with 2 friends and group B with 3 give a dataList of 5 and a footer
				// reading "5位好友".
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						// 按首字母分组
						String latter = item.getString("firstAlp");
						// A group whose letter is empty is skipped together with its friends.
						if (latter != "" && !latter.equals("")) {
							JSONArray setion = item.getJSONArray("friends");
							for (int j = 0; j < setion.length(); j++) {
								dataList.put(setion.getJSONObject(j));
							}
						}
					}
					TextView count = (TextView) footer
							.findViewById(R.id.friend_count);
					count.setText(String.valueOf(dataList.length()) + "位好友");
					List<UserInfo> userInfo = UserInfo
							.parseJSONArrayToList(dataList);
					FriendsBookAdapter adapter = new FriendsBookAdapter(
							context, 0);
					adapter.addItemLast(userInfo);
					list.setAdapter(adapter);
					ABCbar indexBar= (ABCbar) findViewById(R.id.abc_bar);
					// Links the index bar to list, with popView showing the letter being touched.
					indexBar.setListView(list, popView);

					list.setVisibility(View.VISIBLE);
					indexBar.setVisibility(View.VISIBLE);
				} else {
					// With no groups, the list is cut to 70 dp high and left without an adapter,
					// the empty view is shown and the index bar hidden.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							UIUtils.dip2px(70));
					// 显示提示
					list.setVisibility(View.VISIBLE);
					list.setLayoutParams(lp);
					list.setAdapter(null);
					emptyView.setVisibility(View.VISIBLE);
					findViewById(R.id.abc_bar).setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 好友簿搜索
	 */
	public void searchBookFriends(String key) {
		// The key is lowercased, and so is each friend's letter before the contains test; user and
		// nick names are matched with contains as stored.
		key = key.toLowerCase();
		// A key that is empty or only spaces leaves search mode and shows the full list again.
		if (!key.equals("") && !key.trim().equals("")) {
			JSONArray resultList = new JSONArray();

			for (int i = 0; i < dataList.length(); i++) {
				try {
					// A JSONException on one item is logged, that item is left out and the loop
					// goes on.
					JSONObject item = dataList.getJSONObject(i);
					String latter = item.getString("fristAlp").toLowerCase();
					String userName = item.getString("userName");
					String nickName = item.getString("nickName");
					if (latter.contains(key) || userName.contains(key)
							|| nickName.contains(key)) {
						resultList.put(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// The views switch to the result list only when at least one friend matches; with no
			// match they stay as they were.
			if (resultList.length() != 0) {
				List<UserInfo> userInfo = UserInfo
						.parseJSONArrayToList(resultList);
				FriendsBookAdapter adapter = new FriendsBookAdapter(context, 0);
				adapter.addItemLast(userInfo);
				searchListView.setAdapter(adapter);

				searchList.setVisibility(View.VISIBLE);
				bookList.setVisibility(View.GONE);
				newFriendBar.setVisibility(View.GONE);
			}

		} else {
			searchList.setVisibility(View.GONE);
			bookList.setVisibility(View.VISIBLE);
			newFriendBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示新消息数量
	 */
	public void showFriendsMsgCount() {
		// Static count held by PersonActivity; e.g. 150 shows "99+", 5 shows "5" and 0 hides the
		// badge.
		int count = PersonActivity.newFriendCount;
		if (count > 0) {
			newFriendCount.setVisibility(View.VISIBLE);
		} else {
			newFriendCount.setVisibility(View.GONE);
		}
		String countStr = "";
		if (count > 99) {
			countStr = "99+";
		} else {
			countStr = String.valueOf(count);
		}
		newFriendCount.setText(countStr);
	}

	@Override
	protected void onResume() {
		// Called on each resume, so the badge is read again whenever this screen returns to the
		// front.
		showFriendsMsgCount();
		super.onResume();
	}
}
