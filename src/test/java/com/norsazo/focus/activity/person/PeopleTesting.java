package com.norsazo.focus.activity.person;

import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.xmpp.XmppConnectionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * 人、圈子、聊天的测试共用:每个测试换新的单例(Robolectric 每个测试一个新的 Application),
 * 在替身上让两个人成为好友
 */
public final class PeopleTesting {

	private PeopleTesting() {
	}

	public static void freshSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { DBManager.class, UserInfoManager.class, GroupInfoManager.class,
				GroupChatManager.class, MsgInfoManager.class, ContentInfoManager.class, XmppConnectionManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == DBManager.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** from 请求加 to 为好友,to 同意;返回两人单聊的 groupId */
	public static int befriend(JSONObject from, JSONObject to) throws Exception {
		Backend.call("POST", "/focus/friendsMsg", "method", "addFriend", "friendId", to.getString("userId"),
				"access_token", from.getString("access_token"));
		Backend.call("POST", "/focus/friendsMsg", "method", "agreeFriend", "friendId", from.getString("userId"),
				"access_token", to.getString("access_token"));
		return Backend.call("GET", "/focus/user", "uid", from.getString("userId"), "access_token",
				to.getString("access_token")).getJSONObject("user").getInt("groupId");
	}

	/** 在 owner 和 friend 的单聊里加上 other:替身另开一个多人聊天,返回它 */
	public static JSONObject chatOfThree(JSONObject owner, int singleChat, JSONObject other) throws Exception {
		Backend.call("POST", "/focus/group", "method", "addMember", "groupId", String.valueOf(singleChat),
				"userIds", other.getString("userId"), "access_token", owner.getString("access_token"));
		return Backend.call("GET", "/focus/group", "method", "groupList", "access_token", owner.getString("access_token"))
				.getJSONArray("list").getJSONObject(0);
	}
}
