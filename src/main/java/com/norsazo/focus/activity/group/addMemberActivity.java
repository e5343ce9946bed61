/*
 * Shows the current user's friends for one of three uses, picked from the intent: adding several
 * to a group (type 1), choosing one to chat with (type 2), or choosing one to receive a shared
 * article (type 3). The friend list is fetched once in onCreate, flattened from its first-letter
 * groups and bound to the list along with an alphabet bar. The confirm button and add bar stay
 * visible only in type 1, and confirm posts the selected ids to the group API before closing.
 */
package com.norsazo.focus.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.FriendsBookAdapter;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.ABCbar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从好友中选人:加入群(多选,type 1),发起聊天(type 2),把文章分享给好友(type 3)
 */
public class addMemberActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 要分享的文章,FriendsBookAdapter 打开聊天时带上
	 */
	public static ContentInfo contentInfo;
	Context context;
	/**
	 * Defaults to 1, adding members, when neither flag is set.
	 */
	private int type = 1;
	private int groupId;
	private View backBtn, confirmBtn, loading;
	private ListView friendList;
	private FriendsBookAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member);
		context = this;
		groupId = getIntent().getIntExtra("groupId", 0);
		// from_share is checked first, so it wins when both flags are set.
		if (getIntent().getBooleanExtra("from_share", false)) {
			type = 3;
			contentInfo = (ContentInfo) getIntent().getSerializableExtra("contentInfo");
		} else if (getIntent().getBooleanExtra("from_chat", false)) {
			type = 2;
		}
		backBtn = findViewById(R.id.back_btn);
		confirmBtn = findViewById(R.id.confirm_btn);
		loading = findViewById(R.id.loading_ll);
		friendList = (ListView) findViewById(R.id.friends_listview);
		backBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		if (type != 1) {
			((TextView) findViewById(R.id.head_title)).setText("选择好友");
			findViewById(R.id.add_member_bar).setVisibility(View.GONE);
			confirmBtn.setVisibility(View.GONE);
		}
		adapter = new FriendsBookAdapter(context, type);
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent as a query parameter of the friends-list request.
		params.put("headPicSize", "60");
		new DataLoader().getData(UrlUtility.getUrl("http://androidapi.example/focus/friendsList", params), context,
				new DataLoader.DataListener() {
					@Override
					public void onFinish(String source) {
						loading.setVisibility(View.GONE);
						try {
							// 按首字母分组的好友,摊平成一个列表
							JSONArray array = new JSONObject(source).getJSONArray("list");
							JSONArray dataList = new JSONArray();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								// Groups whose firstAlp is empty are skipped along with all their
								// friends.
								if (!item.getString("firstAlp").equals("")) {
									JSONArray friends = item.getJSONArray("friends");
									for (int j = 0; j < friends.length(); j++) {
										dataList.put(friends.getJSONObject(j));
									}
								}
							}
							List<UserInfo> list = UserInfo.parseJSONArrayToList(dataList);
							adapter.addItemLast(list);
							// The adapter is attached only after the data arrives, and the
							// alphabet bar is bound to the list at the same time.
							friendList.setAdapter(adapter);
							((ABCbar) findViewById(R.id.abc_bar)).setListView(friendList, (TextView) findViewById(R.id.pop_view));
						} catch (Exception e) {
							// A parse failure leaves the list without an adapter and only prints
							// the stack trace; the loading view was already hidden.
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String msg) {
						loading.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		} else if (v == confirmBtn) {
			String userIds = adapter.getUserIds();
			// An empty id string stops here with a prompt, and no request is sent.
			if (userIds.equals("")) {
				Toast.makeText(context, "请选择好友", Toast.LENGTH_SHORT).show();
				return;
			}
			PostParameter[] params = new PostParameter[] {
					new PostParameter("method", "addMember"),
					new PostParameter("groupId", groupId),
					new PostParameter("userIds", userIds.substring(0, userIds.length() - 1)) };
			new DataUploader().upload("http://androidapi.example/focus/group", params, context,
					new DataUploader.UploadListener() {
						@Override
						public void onFinish(String source) {
							Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
							// Only a successful upload closes the screen; on failure a toast is
							// shown and the screen stays open.
							finish();
							overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
						}

						@Override
						public void onFail(String source) {
							Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
