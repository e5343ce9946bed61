package com.norsazo.focus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norsazo.focus.activity.person.PeopleTesting;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.testing.Backend;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupChatPushTest {

	/** 发到圈子里的文字,以 ReceiveChatService 读的消息体到达另一个成员的 XMPP 账号 */
	@Test
	public void textPostedToGroupReachesOtherMember() throws Exception {
		JSONObject bob = Backend.join("bob");
		JSONObject alice = Backend.signIn("alice");
		int groupId = PeopleTesting.befriend(bob, alice);
		XMPPConnection x = Backend.xmpp(bob);
		PacketCollector inbox = x.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		final String[] answer = new String[1];
		new DataUploader().upload("http://api.focus.example/focus/chat", new PostParameter[] {
				new PostParameter("method", "sendMsg"), new PostParameter("groupId", groupId),
				new PostParameter("localId", 5), new PostParameter("msgType", 0),
				new PostParameter("textContent", "晚上一起吃饭") }, RuntimeEnvironment.getApplication(),
				new DataUploader.UploadListener() {
					public void onFinish(String source) {
						answer[0] = source;
					}

					public void onFail(String source) {
						answer[0] = "fail " + source;
					}
				});
		Backend.await(() -> answer[0] != null);
		assertEquals(5, new JSONObject(answer[0]).getInt("localId"));

		// 先到的可能是成为好友时的那条(msgType 5)
		MsgInfo chat = null;
		for (Message m; chat == null && (m = (Message) inbox.nextResult(5000)) != null;) {
			MsgInfo info = MsgInfo.createInviteUserInfoFromJSON(new JSONObject(m.getBody()));
			if (info.getChatModel().getChatType() == GroupChatModel.GroupChatType.text) {
				chat = info;
			}
		}
		x.disconnect();
		assertNotNull(chat);
		assertEquals(groupId, chat.getGroupId());
		assertEquals(alice.getInt("userId"), chat.getChatModel().getUserId());
		assertEquals("晚上一起吃饭", chat.getChatModel().getContent());
		assertEquals(2, chat.getUserList().size());
	}
}
