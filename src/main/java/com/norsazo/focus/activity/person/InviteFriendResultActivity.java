/*
 * Shows the result of a friend search whose mode comes from the findType intent extra: address
 * book, user name, QR code, phone number or kankan id. onCreate reads the mode first because
 * initViews and initData both branch on it. initData sends one findFriends request, and its
 * callback hands the raw response to initUserList, which fills friendList. In address-book mode
 * the search box is visible, and every edit runs searchBookFriends. That filters the rows already
 * in friendList's adapter into a second list, which replaces friends_rl on screen while the box
 * holds text.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.UserListAdapter;
import com.norsazo.focus.adapter.UserListAdapterWithABCsort;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.ABCbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendResultActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Values of the findType extra; a missing extra reads as 0, which is FROMBOOK. The same number
	 * is sent to the server as the findType parameter.
	 */
	public static final int FROMBOOK = 0;
	public static final int FROMNAME = 1;
	public static final int FROMQRCODE = 2;
	public static final int FROMPHONE = 3;
	public static final int FROM_KANKANID = 4;
	/**
	 * Keys shared by the intent extras and the request parameters; in FROM_KANKANID mode PHONE
	 * also carries the kankan id.
	 */
	public static final String FINDTYPE = "findType";
	public static final String USERNAME = "userName";
	public static final String PHONE = "phone";

	private EditText searchET;
	private View backBtn;
	private View loading;
	private ListView friendList;
	private TextView headTitle;
	private TextView popView;
	Context context;
	private DataLoader dataLoader;
	private View emptyView;
	private ListView searchListView;
	private int findType;
	/**
	 * Container of searchListView; it and friends_rl are toggled so that only one of them shows.
	 */
	private View searchList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_result);
		context = this;
		dataLoader = new DataLoader();
		// 标示符，根据这个值决定查找逻辑
		findType = getIntent().getIntExtra(FINDTYPE, 0);
		initViews();
		initData();
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		friendList = (ListView) findViewById(R.id.friends_listview);
		headTitle = (TextView) findViewById(R.id.head_title);
		popView = (TextView) findViewById(R.id.pop_view);
		emptyView = findViewById(R.id.empty_content_view);
		searchET = (EditText) findViewById(R.id.search_input);
		searchList = findViewById(R.id.search_list);
		searchListView = (ListView) findViewById(R.id.search_listview);
		/**
		 * 根据不同的查找方式 调整headtitle
		 */
		// 通信录查找 显示搜索框
		if (findType == FROMBOOK) {
			findViewById(R.id.search_ll).setVisibility(View.VISIBLE);
			headTitle.setText(getString(R.string.the_book_friends));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(friendList.getLayoutParams());
			lp.setMargins(0, 0, 0, 0);
			friendList.setLayoutParams(lp);
		} else if (findType == FROMNAME || findType == FROMQRCODE
				|| findType == FROM_KANKANID) {
			headTitle.setText(getString(R.string.search_friend));
		}
		// The index bar is bound to the list only in address-book mode (in initUserList), so every
		// other mode hides it.
		if (findType != FROMBOOK) {
			findViewById(R.id.abc_bar).setVisibility(View.GONE);
		}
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
				String key = s.toString();
				searchBookFriends(key);
			}
		});
	}

	public void initData() {
		// The mode is sent as its decimal text, e.g. FROMQRCODE becomes "2"; headPicSize is always
		// "100".
		HashMap<String, String> params = new HashMap<String, String>();
		// 参数有标识符
		params.put(FINDTYPE, new StringBuilder().append(findType).toString());
		params.put("headPicSize", "100");
		// 通过用户名查找
		if (findType == FROMNAME) {
			params.put(USERNAME, getIntent().getStringExtra(USERNAME));
		}
		// 通过手机号查找
		else if (findType == FROMPHONE) {
			params.put(PHONE, getIntent().getStringExtra(PHONE));
		} else if (findType == FROM_KANKANID) {
			// The kankan id arrives under the PHONE extra key but is sent as the kankanId
			// parameter.
			params.put("kankanId", getIntent().getStringExtra(PHONE));
		}
		String url = UrlUtility.getUrl(
				"http://api.newsreader.example/focus/findFriends", params);
		dataLoader.getData(url, context, new DataLoader.DataListener() {

			@Override
			public void onFinish(String source) {
				initUserList(source);
			}

			@Override
			public void onFail(String msg) {
				// On failure the loading view gives way to the empty view, and no adapter is set.
				loading.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void initUserList(String source) {
		loading.setVisibility(View.GONE);
		try {
			JSONObject json = new JSONObject(source);
			// Phone and kankan-id lookups return at most one user as a data object, which is
			// wrapped in a one-element array. When data is absent or empty text, the array stays
			// empty and the empty view shows. Other modes read a list array; if list is missing,
			// the JSONException lands in the catch, which only prints the trace, so neither a list
			// nor the empty view appears.
			JSONArray userArray = new JSONArray();
			// 通过手机号查找或者通过酷看号查找
			if (findType == FROMPHONE || findType == FROM_KANKANID) {
				JSONObject userJson = new JSONObject();
				if (!json.optString("data").equals("")) {
					userJson = json.optJSONObject("data");
					userArray.put(userJson);
				}
			}
			// 其他方式返回的数据格式不一样
			else {
				userArray = json.getJSONArray("list");
			}
			if (userArray.length() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				// list2 holds the phone's system contacts and is only read in address-book mode.
				JSONArray array2 = json.optJSONArray("list2");
				List<UserInfo> list = UserInfo.parseJSONArrayToList(userArray);
				if (findType == FROMBOOK) {
					List<UserInfo> list2 = UserInfo.parseJSONArrayToList(array2);// 系统联系人
					UserListAdapterWithABCsort adapter_phonebook = new UserListAdapterWithABCsort(
							context, findType);
					// Registered users from list get "#" as their index letter and are added
					// before the contacts from list2.
					if (list != null && list.size() > 0) {
						for (UserInfo info : list) {
							info.setFirstAlp("#");
						}
					}
					adapter_phonebook.addItemLast(list);
					adapter_phonebook.addItemLast(list2);
					friendList.setAdapter(adapter_phonebook);
					// 侧滑显示索引Bar
					ABCbar indexBar = (ABCbar) findViewById(R.id.abc_bar);
					indexBar.setListView(friendList, popView);
				} else {
					UserListAdapter adapter = new UserListAdapter(context,
							findType);
					adapter.addItemLast(list);
					friendList.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		}

	}

	public void searchBookFriends(String key) {
		// Only the key and each row's first-letter text are lowercased; user and nick names are
		// matched as stored. So key "Li" becomes "li" and matches userName "lily" but not "Lily".
		String s = key.toLowerCase();
		// 若搜索框为空 隐藏searchlist
		if (s.equals("") || s.trim().equals("")) {
			searchList.setVisibility(View.GONE);
			this.findViewById(R.id.friends_rl).setVisibility(View.VISIBLE);
		} else {
			List<UserInfo> searchUserList = new ArrayList<UserInfo>();
			// Filters the rows of the address-book adapter installed by initUserList; before the
			// response arrives that adapter is null and nothing matches.
			UserListAdapterWithABCsort userListAdapter = (UserListAdapterWithABCsort) friendList
					.getAdapter();
			// 根据关键子 匹配首字母/用户名/昵称
			if (userListAdapter != null && userListAdapter.getList() != null
					&& userListAdapter.getList().size() > 0) {
				for (UserInfo info : userListAdapter.getList()) {
					// A row whose user name or nick name is null throws inside the try and is
					// skipped; the remaining rows are still checked.
					try {
						String latter = TextUtils.isEmpty(info
								.getvSearchFirstAlp()) ? "" : info
								.getvSearchFirstAlp().toLowerCase();
						String userName = info.getUserName();
						String nickName = info.getNickName();
						if (latter.contains(s) || userName.contains(s)
								|| nickName.contains(s)) {
							searchUserList.add(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// When nothing matches, the search list is shown empty.
			if (searchUserList != null) {
				// Each search builds a new letter-sorted adapter in FROMBOOK mode, so friendList's
				// own adapter is never changed by searching.
				UserListAdapterWithABCsort adapter = new UserListAdapterWithABCsort(
						context, FROMBOOK);
				adapter.addItemLast(searchUserList);
				searchListView.setAdapter(adapter);
				searchList.setVisibility(View.VISIBLE);
				this.findViewById(R.id.friends_rl).setVisibility(View.GONE);
			}
		}

	}

}
