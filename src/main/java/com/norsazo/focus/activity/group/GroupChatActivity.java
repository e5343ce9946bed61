/*
 * Runs one chat group screen. onCreate shows up to 20 stored messages, asks GroupChatManager for
 * newer ones from the server, clears the group's unread count and, when an article extra is
 * present, sends it at once. Server results and "roster.newmessage" broadcasts for this group both
 * pass through addMessages, which merges by chatId and keeps the list in time order. Outgoing
 * messages go through send, which stores them locally before uploading. The static groupId is
 * rewritten in onCreate and onResume, so a chat that comes back to the front sets it to its own
 * group again.
 */
package com.norsazo.focus.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.GroupChatAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.listener.ChatSendListener;
import com.norsazo.focus.utils.GroupChatTimeSortComparator;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天页:本地历史(下拉加载更早的),与服务器同步,发送文字或分享的文章,
 * "roster.newmessage" 广播来的本组消息直接显示
 */
public class GroupChatActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * 正在显示的聊天组,ReceiveChatService 据此决定是否计未读
	 */
	public static int groupId;
	/**
	 * Page size for the first local load and for each pull-down of older history.
	 */
	private static final int PAGE_COUNT = 20;
	Context context;
	private int chatGroupId;
	private int receiveUserId;
	private View backBtn, settingBtn, sendBtn;
	private EditText chatInput;
	private XListView mAdapterView;
	private GroupChatAdapter adapter;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == GroupChatManager.GETMSG_FROM_NET) {
				addMessages((List<GroupChatModel>) msg.obj);
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				MsgInfo msgInfo = MsgInfo.createMsgInfoFromJSON(new JSONObject(intent.getStringExtra("immessage.key")));
				// Messages for other groups, or without a chat model, are dropped here.
				if (msgInfo != null && msgInfo.getChatModel() != null && msgInfo.getGroupId() == chatGroupId) {
					addMessages(Arrays.asList(msgInfo.getChatModel()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);
		context = this;
		chatGroupId = getIntent().getIntExtra("groupId", 0);
		groupId = chatGroupId;
		receiveUserId = getIntent().getIntExtra("receive_userid", 0);
		// The adapter is created before initViews, which hands it to the list view.
		adapter = new GroupChatAdapter(context);
		initViews();
		List<GroupChatModel> history = GroupChatManager.getInstance(context).getMyHistoryMsg(chatGroupId, null, PAGE_COUNT);
		adapter.addItemLast(history);
		// Selecting the count scrolls to the newest message.
		mAdapterView.setSelection(adapter.getCount());
		GroupChatManager.getInstance(context).getMessageFromNet(handler, chatGroupId);
		MsgInfoManager.getInstance(context).clearUnReadMsg(chatGroupId);
		// Passing a broadcast permission means only senders that hold that permission reach this
		// receiver.
		registerReceiver(receiver, new IntentFilter("roster.newmessage"), "com.norsazo.focus.permission.NEW_MESSAGE", null);
		ContentInfo contentInfo = (ContentInfo) getIntent().getSerializableExtra("contentInfo");
		if (contentInfo != null) {
			GroupChatModel model = new GroupChatModel(chatGroupId, Constant.USERID, Constant.HEADPIC, Constant.USERNAME,
					contentInfo.getContent(), GroupChatModel.GroupChatType.news, contentInfo.getContentId());
			model.setTitle(contentInfo.getTitle());
			model.setPicKey(contentInfo.getPicUrl());
			model.setMsgSource(contentInfo.getWebsite());
			send(model);
		}
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		settingBtn = findViewById(R.id.setting_btn);
		sendBtn = findViewById(R.id.send_btn);
		chatInput = (EditText) findViewById(R.id.chat_input);
		((TextView) findViewById(R.id.group_name)).setText(getIntent().getStringExtra("groupName"));
		backBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Another chat opened on top may have overwritten the static groupId; resuming restores
		// this group's id.
		groupId = chatGroupId;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 加入还没显示的消息(按服务器 chatId 去重),按时间排序并滚到最后
	 */
	private void addMessages(List<GroupChatModel> list) {
		List<GroupChatModel> all = adapter.getList();
		for (GroupChatModel model : list) {
			boolean has = false;
			for (GroupChatModel old : all) {
				// Models with a chatId of 0 or less are never treated as duplicates. New models
				// are appended to the same list being checked, so repeats within the incoming list
				// are also skipped after their first copy.
				if (model.getChatId() > 0 && old.getChatId() == model.getChatId()) {
					has = true;
					break;
				}
			}
			if (!has) {
				all.add(model);
			}
		}
		// Sorting runs after every merge, so broadcast and server messages end up in time order.
		Collections.sort(all, new GroupChatTimeSortComparator());
		adapter.notifyDataSetChanged();
		mAdapterView.setSelection(adapter.getCount());
	}

	/**
	 * 先存本地(发送中)并显示,再上传;ChatSendListener 按返回的 localId 改发送状态
	 */
	private void send(GroupChatModel model) {
		// The id returned by insertMsg is stored on the model and later sent as localId.
		model.setId(GroupChatManager.getInstance(context).insertMsg(model));
		adapter.getList().add(model);
		adapter.notifyDataSetChanged();
		mAdapterView.setSelection(adapter.getCount());
		PostParameter[] params = new PostParameter[] {
				new PostParameter("method", "sendMsg"),
				new PostParameter("groupId", chatGroupId),
				new PostParameter("receiveUid", receiveUserId),
				new PostParameter("msgType", model.getChatType() == GroupChatModel.GroupChatType.news ? 2 : 0),
				new PostParameter("textContent", model.getContent()),
				new PostParameter("contentId", model.getContentId()),
				new PostParameter("localId", model.getId()) };
		new DataUploader().upload("http://api.focusapp.example/focus/chat", params, context, new ChatSendListener(context));
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		} else if (v == settingBtn) {
			Intent intent = new Intent(context, GroupSettingActivity.class);
			intent.putExtra("groupId", chatGroupId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		} else if (v == sendBtn) {
			String text = chatInput.getText().toString();
			// Only the emptiness check trims; the text is sent as typed, and the box is cleared
			// only when something was sent.
			if (text.trim().length() > 0) {
				send(new GroupChatModel(chatGroupId, Constant.USERID, Constant.HEADPIC, Constant.USERNAME,
						text, GroupChatModel.GroupChatType.text, 0));
				chatInput.setText("");
			}
		}
	}

	/**
	 * 下拉:加载比最早一条更早的本地消息
	 */
	@Override
	public void onRefresh() {
		List<GroupChatModel> all = adapter.getList();
		// With an empty list, first is null and nothing is prepended, even if older messages come
		// back.
		Date first = all.size() > 0 ? all.get(0).getCreateTime() : null;
		List<GroupChatModel> older = GroupChatManager.getInstance(context).getMyHistoryMsg(chatGroupId, first, PAGE_COUNT);
		if (first != null && older != null && older.size() > 0) {
			all.addAll(0, older);
			adapter.notifyDataSetChanged();
			// Moves the selection to the old first message's new index, so 20 prepended rows give
			// index 20.
			mAdapterView.setSelection(older.size());
		}
		// The refresh header is closed whether or not anything was loaded.
		mAdapterView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onHideSoftKeyboard() {
	}
}
