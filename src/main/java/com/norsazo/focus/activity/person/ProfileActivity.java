/*
 * Shows another user's page, identified by the uid extra, with three tabs that share one ListView.
 * onCreate creates the three adapters, attaches the event adapter in initViews, then starts five
 * independent loads. The profile and the groups come through UserInfoManager and GroupInfoManager;
 * the events, actions and magazines come through load. Each result fills its own adapter whether
 * or not its tab is showing, and showTab only swaps which adapter the list uses. The profile
 * result also sets the static requestType and shows the send-message button for friends other than
 * oneself.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.group.GroupChatActivity;
import com.norsazo.focus.adapter.PersonalEventAdapter;
import com.norsazo.focus.adapter.UserActionListAdapter;
import com.norsazo.focus.adapter.UserGroupListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.PersonalEventInfo;
import com.norsazo.focus.commom.bean.UserActionInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.UrlUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 别人的主页:资料,TA 的动态、足迹、主题和杂志,好友可以直接发消息
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 当前主页用户的 requestType,从动态打开文章时带给 DetailActivity
	 */
	public static int requestType;
	Context context;
	private int uid;
	/**
	 * Only compared with "chat" in onClick.
	 */
	private String from;
	private UserInfo userInfo;
	private List<MagazineInfo> magazineInfos;
	private View backBtn, sendMsgBtn, magazineBtn, eventTab, actionTab, groupTab, loading, emptyView;
	private ImageView headPicIV;
	private TextView userNameTV, userInfoTV;
	private ListView listView;
	private PersonalEventAdapter eventAdapter;
	private UserActionListAdapter actionAdapter;
	private UserGroupListAdapter groupAdapter;

	Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			userInfo = ((ResultDTO<UserInfo>) msg.obj).getObj();
			// Being static, it holds the value from whichever profile page received its user last.
			requestType = userInfo.getRequestType();
			userNameTV.setText(userInfo.getUserName());
			// The sex label from PersonActivity.sexName, the star and the school, separated by
			// single spaces.
			userInfoTV.setText(PersonActivity.sexName(userInfo.getSex()) + " " + userInfo.getStar() + " "
					+ userInfo.getSchool());
			imageFetcher.loadImage(userInfo.getHeadPic(), headPicIV);
			// The button stays hidden for non-friends, and on one's own page even when the flag is
			// set.
			if (userInfo.getIsMyFriend() && uid != Constant.USERID) {
				sendMsgBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			groupAdapter.refresh(((ResultDTO<List<GroupInfo>>) msg.obj).getObj());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		context = this;
		// Defaults to 0 when the extra is absent; every request below uses this uid.
		uid = getIntent().getIntExtra("uid", 0);
		from = getIntent().getStringExtra("from");
		// The adapters exist before initViews, which attaches eventAdapter, and before the loads,
		// whose callbacks refresh them.
		eventAdapter = new PersonalEventAdapter(context, uid);
		actionAdapter = new UserActionListAdapter(context);
		groupAdapter = new UserGroupListAdapter(context, R.layout.user_group_list_item, false);
		initViews();
		UserInfoManager.getInstance(context).getUserInfo(userHandler, uid);
		GroupInfoManager.getInstance(context).getUserGroup(groupHandler, uid);
		load("getUserEvent");
		load("getUserAction");
		load("getMagazineList");
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		sendMsgBtn = findViewById(R.id.send_msg_btn);
		magazineBtn = findViewById(R.id.magazine_btn);
		eventTab = findViewById(R.id.event_tab);
		actionTab = findViewById(R.id.action_tab);
		groupTab = findViewById(R.id.group_tab);
		loading = findViewById(R.id.loading_ll);
		emptyView = findViewById(R.id.empty_content_view);
		headPicIV = (ImageView) findViewById(R.id.head_pic);
		userNameTV = (TextView) findViewById(R.id.user_name);
		userInfoTV = (TextView) findViewById(R.id.user_info);
		listView = (ListView) findViewById(R.id.list_view);
		View[] buttons = { backBtn, sendMsgBtn, magazineBtn, eventTab, actionTab, groupTab };
		for (View button : buttons) {
			button.setOnClickListener(this);
		}
		listView.setAdapter(eventAdapter);
		// The event tab starts selected, matching the adapter set just above.
		eventTab.setSelected(true);
	}

	/**
	 * 取 TA 的动态 / 足迹 / 杂志,回来的 "list" 交给对应的列表
	 */
	private void load(final String method) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("uid", String.valueOf(uid));
		new DataLoader().getData(UrlUtility.getUrl("http://api.newsapp.example/focus/user", params), context,
				new DataLoader.DataListener() {
					@Override
					public void onFinish(String source) {
						try {
							JSONObject json = new JSONObject(source);
							// The captured method name picks the branch; anything other than the
							// first two names, here getMagazineList, falls into the last branch.
							if (method.equals("getUserEvent")) {
								// On success only the event result hides loading; the other two
								// leave it as it is.
								loading.setVisibility(View.GONE);
								List<PersonalEventInfo> list = PersonalEventInfo.parseEventInfoByJSON(json);
								eventAdapter.refresh(list);
								// The empty view appears only when parsing gave null and the event
								// tab is still showing; an empty non-null list does not show it.
								if (list == null && listView.getAdapter() == eventAdapter) {
									emptyView.setVisibility(View.VISIBLE);
								}
							} else if (method.equals("getUserAction")) {
								actionAdapter.refresh(UserActionInfo.parseJSONArrayToList(json.optJSONArray("list")));
							} else {
								magazineInfos = MagazineInfo.parseJSONArrayToList(json.optJSONArray("list"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String source) {
						// A failure of any of the three loads hides loading, and none of them
						// shows the empty view.
						loading.setVisibility(View.GONE);
					}
				});
	}

	private void showTab(View tab) {
		eventTab.setSelected(tab == eventTab);
		actionTab.setSelected(tab == actionTab);
		groupTab.setSelected(tab == groupTab);
		// The empty view is hidden on every switch and not worked out again for the new tab.
		emptyView.setVisibility(View.GONE);
		// Any view other than eventTab or actionTab selects the group adapter.
		listView.setAdapter(tab == eventTab ? eventAdapter : tab == actionTab ? actionAdapter : groupAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		} else if (v == sendMsgBtn) {
			// 从聊天页进来的,回到聊天
			if ("chat".equals(from)) {
				finish();
				overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
				return;
			}
			Intent intent = new Intent(context, GroupChatActivity.class);
			// The chat screen is opened with the profile's groupId, its name and avatar, and this
			// page's uid as the receiver.
			intent.putExtra("groupId", userInfo.getGroupId());
			intent.putExtra("groupName", userInfo.getUserName());
			intent.putExtra("receive_userid", uid);
			intent.putExtra("group_cover_pic", userInfo.getHeadPic());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		} else if (v == magazineBtn) {
			Intent intent = new Intent(context, MyMagazineActivity.class);
			intent.putExtra("list", (Serializable) magazineInfos);
			// Unlike PersonActivity, this starts without waiting for a result, so changes made
			// there are not read back.
			intent.putExtra("userId", uid);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		} else if (v == eventTab || v == actionTab || v == groupTab) {
			showTab(v);
		}
	}
}
