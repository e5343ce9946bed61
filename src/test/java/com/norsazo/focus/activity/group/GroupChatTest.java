/*
 * Every test starts from a fresh Backend holding users bob and me, with me signed in and a chat
 * created by befriending the two; chat holds that chat's group id. Sending is checked against the
 * local GroupChatManager history and against Backend's msgList. The receiving tests start
 * ReceiveChatService, wait for an authenticated XMPP connection, and set which activity the
 * ActivityManager shadow reports as the top task. The tests switch that top task between
 * GroupChatActivity and MainActivity and expect different results. Adapters are reached by
 * unwrapping the ListView's HeaderViewListAdapter, and waits poll those live lists until Backend's
 * replies have arrived.
 */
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
import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.message.MessageActivity;
import com.norsazo.focus.adapter.FriendsBookAdapter;
import com.norsazo.focus.adapter.GroupChatAdapter;
import com.norsazo.focus.adapter.MsgListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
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

	/**
	 * Backend's user objects; their access_token fields let the tests call Backend as bob or as
	 * me.
	 */
	private JSONObject bob, me;
	/**
	 * Group id returned by befriend for the chat between bob and me.
	 */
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
		// The group name is fixed at "bob" for these chats; only the group-page test checks a
		// title.
		intent.putExtra("groupName", "bob");
		return Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
	}

	/**
	 * Finds a message by exact text match and returns null when none matches.
	 */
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
		// Checked straight after the click, with no wait, so the message is added locally before
		// any reply from Backend.
		assertNotNull(find(adapter(activity), "晚上见"));

		final GroupChatManager manager = GroupChatManager.getInstance(activity);
		// The local history row for the text is polled until its status becomes
		// SEND_STATUS_SUCCESS, which happens only after Backend has accepted the message.
		Backend.await(() -> find(manager.getMyHistoryMsg(chat, null, 20), "晚上见").getSendStatus() == GroupChatModel.SEND_STATUS_SUCCESS);
		GroupChatModel sent = find(manager.getMyHistoryMsg(chat, null, 20), "晚上见");
		assertEquals(GroupChatModel.SEND_STATUS_SUCCESS, sent.getSendStatus());
		JSONArray onStandIn = Backend.call("GET", "/focus/chat", "method", "msgList", "groupId", String.valueOf(chat),
				"access_token", me.getString("access_token")).getJSONArray("list");
		// The last entry of Backend's list is the message just sent; its chatServerMsgId must
		// equal the local chatId, tying the local row to the server copy.
		JSONObject last = onStandIn.getJSONObject(onStandIn.length() - 1);
		assertEquals("晚上见", last.getString("textContent"));
		assertEquals(sent.getChatId(), last.getInt("chatServerMsgId"));
	}

	/** 收消息的服务连上 prosody;系统报告 top 在最上面 */
	private static void receiveUnder(Class<?> top) throws Exception {
		Robolectric.buildService(ReceiveChatService.class).create();
		Backend.await(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		Constant.CUR_TAB_CLASS = MessageActivity.class; // 聊天是从消息页打开的
		onTop(top);
	}

	private static void onTop(Class<?> top) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, top);
		// setTasks replaces what the shadow ActivityManager reports with a single task whose top
		// activity is the given class.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** 经 XMPP 收到的消息:本聊天的直接显示,别的聊天记一条未读 */
	@Test
	public void receivedMessageShowsInOpenChatAndCountsUnreadElsewhere() throws Exception {
		JSONObject carol = Backend.join("carol");
		// A second chat, with carol, gives the test a chat other than the open one.
		final int other = Backend.befriend(carol, me);
		// The chat screen is reported on top, so bob's message can go straight into the open chat
		// while carol's message is only counted.
		receiveUnder(GroupChatActivity.class);
		final GroupChatActivity activity = open(chat);

		// Messages are posted to Backend with the sender's own token; the app under test receives
		// them over XMPP, not over this HTTP call.
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", String.valueOf(chat), "textContent", "你好",
				"access_token", bob.getString("access_token"));
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", String.valueOf(other), "textContent", "在吗",
				"access_token", carol.getString("access_token"));
		final MsgInfoManager msgs = MsgInfoManager.getInstance(activity);
		Backend.await(() -> find(adapter(activity), "你好") != null && msgs.getMsgInfoByGroupId(other) != null);

		assertNotNull(find(adapter(activity), "你好"));
		// One message in the other chat gives exactly one unread.
		assertEquals(1, msgs.getMsgInfoByGroupId(other).getUnReadMsgCount());
	}

	/** 消息页:每个聊天的最后一句和收到还没读的条数(替身的消息列表到了也不变);打开聊天就清零 */
	@Test
	public void messageTabCountsUnreadUntilChatOpened() throws Exception {
		// With MainActivity on top no chat is open, so both messages below are counted as unread,
		// giving 2.
		receiveUnder(MainActivity.class);
		for (String text : new String[] { "明天见", "别迟到" }) {
			Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", String.valueOf(chat), "textContent", text,
					"access_token", bob.getString("access_token"));
		}
		final MsgInfoManager msgs = MsgInfoManager.getInstance(RuntimeEnvironment.getApplication());
		Backend.await(() -> msgs.getMsgInfoByGroupId(chat) != null && msgs.getMsgInfoByGroupId(chat).getUnReadMsgCount() == 2);

		MessageActivity tab = openTab();
		ListView list = (ListView) tab.findViewById(R.id.msg_listview);
		// getView builds row 0 directly without laying out the list; the desc field shows "别迟到",
		// the later of the two messages.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("别迟到", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.msg_un_read_count)).getText().toString());

		// Clicking the row starts GroupChatActivity; the top task is switched to it before that
		// activity is built from the started intent.
		row.findViewById(R.id.msg_row).performClick();
		onTop(GroupChatActivity.class);
		final GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		Backend.await(() -> adapter(activity).size() == 3); // 替身的聊天记录到了
		// The chat is closed and MainActivity reported on top again before the message tab is
		// reopened, so the badge is read after the chat was viewed.
		activity.finish();
		onTop(MainActivity.class);
		list = (ListView) openTab().findViewById(R.id.msg_listview);
		// A GONE badge means the unread count was cleared by opening the chat.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.msg_un_read_count).getVisibility());
	}

	/** 打开消息页,等本地的列表换成替身的消息列表 */
	private static MessageActivity openTab() throws Exception {
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final MsgListAdapter adapter = (MsgListAdapter) ((ListView) tab.findViewById(R.id.msg_listview)).getAdapter();
		// The first entry is read right away, so the local list must hold at least one message
		// before the tab opens; the wait compares by identity until Backend's list replaces it.
		final MsgInfo local = adapter.getList().get(0);
		Backend.await(() -> adapter.getList().get(0) != local);
		return tab;
	}

	/** 圈子页只带 groupId 打开(动态里点圈子名):断网时加载更多失败,底部不再转圈;点"聊天":聊天页的标题是圈子名 */
	@Test
	public void chatFromGroupPageShowsGroupName() throws Exception {
		// The group object supplies the groupId and name used to open the group page and to check
		// the chat title.
		JSONObject group = Backend.chatOfThree(me, chat, Backend.join("carol"));
		// A msgType 2 message carrying contentId 108 and empty text is what the page is expected
		// to list as its single content row at the wait below.
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", group.getString("groupId"), "localId", "1",
				"msgType", "2", "textContent", "", "contentId", "108", "access_token", me.getString("access_token"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
		intent.putExtra("groupId", group.getInt("groupId"));
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.group_name);
		final ListView contents = (ListView) detail.findViewById(R.id.list_view);
		Backend.await(() -> name.getText().length() > 0 && Backend.rows(contents, ContentInfo.class).size() == 1);
		// Going offline after the first load means only the load-more request fails, and the
		// footer spinner must still hide.
		Backend.offline();
		detail.findViewById(R.id.xlistview_footer_content).performClick();
		final View progress = detail.findViewById(R.id.xlistview_footer_progress);
		Backend.await(() -> progress.getVisibility() == View.GONE);
		assertEquals(View.GONE, progress.getVisibility());
		// Backend is started again before the chat button is clicked.
		Backend.start();
		detail.findViewById(R.id.chat_btn).performClick();

		GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The title must be the group's real name from Backend, since the intent from the group
		// page carries only the groupId.
		assertEquals(group.getString("name"), ((TextView) activity.findViewById(R.id.group_name)).getText().toString());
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
		// Two friends are expected, bob and carol; the adapter appears only after the list loads,
		// hence the null check.
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		FriendsBookAdapter adapter = (FriendsBookAdapter) list.getAdapter();
		// Friend order is not fixed, so carol's row is picked by comparing user ids.
		int row = adapter.getList().get(0).getUserId() == carol.getInt("userId") ? 0 : 1;
		adapter.getView(row, null, list).findViewById(R.id.user_row).performClick();
		activity.findViewById(R.id.confirm_btn).performClick();
		// The activity finishing is the signal that the add request has completed.
		Backend.await(() -> activity.isFinishing());

		JSONArray groups = Backend.call("GET", "/focus/group", "method", "groupList", "access_token",
				me.getString("access_token")).getJSONArray("list");
		assertEquals(1, groups.length());
		// Exactly one group is listed for me, and it has three members.
		assertEquals(3, groups.getJSONObject(0).getInt("userCount"));
	}

	private static List<GroupChatModel> adapter(GroupChatActivity activity) {
		// The wrapped GroupChatAdapter's list is returned, the live list that the waits poll.
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
		return ((GroupChatAdapter) wrapper.getWrappedAdapter()).getList();
	}
}
