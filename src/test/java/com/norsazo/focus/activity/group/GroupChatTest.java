package com.norsazo.focus.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.message.MessageActivity;
import com.norsazo.focus.adapter.FriendsBookAdapter;
import com.norsazo.focus.adapter.GroupChatAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.service.ReceiveChatService;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.xmpp.XmppConnectionManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 聊天、收到的消息、消息页、给聊天加人,经由后端替身和 prosody */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private JSONObject bob, me;
	private int chat;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		bob = Backend.join("bob");
		me = Backend.signIn("me");
		chat = Backend.befriend(bob, me);
	}

	private GroupChatActivity open(int groupId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", "bob");
		return Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
	}

	private static GroupChatModel find(List<GroupChatModel> list, String content) {
		for (GroupChatModel model : list) {
			if (content.equals(model.getContent()))
				return model;
		}
		return null;
	}

	/** 发出的文字先显示,替身收下后本地记为已发送,并在替身的聊天记录里 */
	@Test
	public void sentMessageShowsAsSentAndReachesStandIn() throws Exception {
		final GroupChatActivity activity = open(chat);
		((EditText) activity.findViewById(R.id.chat_input)).setText("晚上见");
		activity.findViewById(R.id.send_btn).performClick();
		assertNotNull(find(adapter(activity), "晚上见"));

		final GroupChatManager manager = GroupChatManager.getInstance(activity);
		Backend.await(() -> find(manager.getMyHistoryMsg(chat, null, 20), "晚上见").getSendStatus() == GroupChatModel.SEND_STATUS_SUCCESS);
		GroupChatModel sent = find(manager.getMyHistoryMsg(chat, null, 20), "晚上见");
		assertEquals(GroupChatModel.SEND_STATUS_SUCCESS, sent.getSendStatus());
		JSONArray onStandIn = Backend.call("GET", "/focus/chat", "method", "msgList", "groupId", String.valueOf(chat),
				"access_token", me.getString("access_token")).getJSONArray("list");
		JSONObject last = onStandIn.getJSONObject(onStandIn.length() - 1);
		assertEquals("晚上见", last.getString("textContent"));
		assertEquals(sent.getChatId(), last.getInt("chatServerMsgId"));
	}

	/** 经 XMPP 收到的消息:本聊天的直接显示,别的聊天记一条未读 */
	@Test
	public void receivedMessageShowsInOpenChatAndCountsUnreadElsewhere() throws Exception {
		JSONObject carol = Backend.join("carol");
		final int other = Backend.befriend(carol, me);
		Robolectric.buildService(ReceiveChatService.class).create();
		Backend.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		Constant.CUR_TAB_CLASS = MessageActivity.class; // 聊天是从消息页打开的
		final GroupChatActivity activity = open(chat);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, GroupChatActivity.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", String.valueOf(chat), "textContent", "你好",
				"access_token", bob.getString("access_token"));
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", String.valueOf(other), "textContent", "在吗",
				"access_token", carol.getString("access_token"));
		final MsgInfoManager msgs = MsgInfoManager.getInstance(activity);
		Backend.await(() -> find(adapter(activity), "你好") != null && msgs.getMsgInfoByGroupId(other) != null);

		assertNotNull(find(adapter(activity), "你好"));
		assertEquals(1, msgs.getMsgInfoByGroupId(other).getUnReadMsgCount());
	}

	/** 消息页列出有消息的聊天:最后一句和未读数 */
	@Test
	public void messageTabShowsLastTextAndUnreadCount() throws Exception {
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", String.valueOf(chat), "textContent", "明天见",
				"access_token", bob.getString("access_token"));
		int unread = Backend.call("GET", "/focus/msg", "access_token", me.getString("access_token")).getJSONArray("list")
				.getJSONObject(0).getInt("unReadMsgCount");
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.msg_listview);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("明天见", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		assertEquals(String.valueOf(unread), ((TextView) row.findViewById(R.id.msg_un_read_count)).getText().toString());
	}

	/** 在和 bob 的聊天里选好友 carol 加入:替身上多了一个有我们三人的聊天 */
	@Test
	public void friendPickedIsAddedToGroup() throws Exception {
		JSONObject carol = Backend.join("carol");
		Backend.befriend(carol, me);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), addMemberActivity.class);
		intent.putExtra("groupId", chat);
		final addMemberActivity activity = Robolectric.buildActivity(addMemberActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.friends_listview);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		FriendsBookAdapter adapter = (FriendsBookAdapter) list.getAdapter();
		int row = adapter.getList().get(0).getUserId() == carol.getInt("userId") ? 0 : 1;
		adapter.getView(row, null, list).findViewById(R.id.user_row).performClick();
		activity.findViewById(R.id.confirm_btn).performClick();
		Backend.await(() -> activity.isFinishing());

		JSONArray groups = Backend.call("GET", "/focus/group", "method", "groupList", "access_token",
				me.getString("access_token")).getJSONArray("list");
		assertEquals(1, groups.length());
		assertEquals(3, groups.getJSONObject(0).getInt("userCount"));
	}

	private static List<GroupChatModel> adapter(GroupChatActivity activity) {
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
		return ((GroupChatAdapter) wrapper.getWrappedAdapter()).getList();
	}
}
