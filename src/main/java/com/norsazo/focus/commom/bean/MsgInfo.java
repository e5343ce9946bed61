/*
 * Turns server JSON into per-group message summaries that pair a group, its members, the latest
 * chat record and an unread count, and holds the SQL for the local table keyed by group.
 * createMsgInfoFromJSON builds one summary from one object, and parseJSONArrayToList runs it over
 * an array, skipping entries it cannot build. parseGroupChatSource instead turns one object's
 * "list" of chat records into one summary per record. Every such summary shares that object's
 * group fields and carries the highest chat id among the records.
 */
package com.norsazo.focus.commom.bean;

import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgInfo {
	public static final String TABLENAME = "focus_msg";

	/**
	 * Two statements joined by a semicolon; groupId is both the primary key and under a unique
	 * index, so the table holds at most one row per group.
	 */
	public static final String CREATE_TABLE_SQL = "Create  TABLE "
			+ TABLENAME
			+ "("
			+ "[groupId] integer PRIMARY KEY UNIQUE ,"
			+ "[userId] integer,"
			+ "[lastChatId] integer,"
			+ "[unReadMsgCount] integer,"
			+ "[updateTime] varchar"
			+ ");CREATE Unique INDEX [idx_groupid] On ["
			+ TABLENAME
			+ "] ([groupId] ) ;";

	/**
	 * 组信息
	 */
	private GroupInfo groupInfo = new GroupInfo();
	/**
	 * 组成员信息
	 */
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	/**
	 * 最新聊天信息
	 */
	private GroupChatModel chatModel = new GroupChatModel(); 
	
	private String time;
	
	/**
	 * 未读信息总数
	 */
	private int unReadMsgCount = 0;

	private int groupId;
	
	/**
	 * Stays 0 when no chat record could be parsed.
	 */
	private int lastChatId = 0;
	/**
	 * parseJSON
	 *  
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static MsgInfo createMsgInfoFromJSON(JSONObject json)
			throws JSONException {
		MsgInfo mi = null;
		if (json == null) {
			return mi;
		}
		// Any exception from the calls below makes the result null rather than a half-filled
		// summary, so the declared JSONException is never actually thrown.
		try {
		mi = new MsgInfo();
		GroupInfo gi = GroupInfo.createGroupInfoFromJSON(json);
		JSONArray userList = json.optJSONArray("userList");
		// An absent or empty array leaves whatever member string GroupInfo parsed.
		if (userList != null && userList.length() > 0) {
			gi.setMemberString(userList.toString());
		}
		mi.setGroupInfo(gi);
		mi.setGroupId(gi.getGroupId());
		List<UserInfo> list = UserInfo.parseJSONArrayToList(userList);
		mi.setUserList(list);
		mi.setTime(json.optString("time"));
		mi.setUnReadMsgCount(json.optInt("unReadMsgCount"));
		
		// The chat record is read from the whole object turned back into text; when that yields
		// null, the default chat model and a last chat id of 0 remain.
		GroupChatModel gcm = GroupChatModel.parseModelByMsg(json.toString());
		if (gcm!=null) {
			mi.setChatModel(gcm);
			mi.setLastChatId(gcm.getChatId());
		}
		} catch(Exception e) {
			mi = null;
			e.printStackTrace();
		}
		return mi;
	}

	/**
	 * parseJSONArrayToList 将JSONArray转换为List
	 * 
	 */
	public static List<MsgInfo> parseJSONArrayToList(JSONArray msgArr) {
		List<MsgInfo> list = null;
		if (msgArr == null) {
			return list;
		}
		MsgInfo msgInfo = null;
		list = new ArrayList<MsgInfo>();
		int count = msgArr.length();
		for (int i = 0; i < count; i++) {
			// A non-object element or a null result drops only that entry; the rest of the array
			// is still parsed, in order.
			try {
				msgInfo = createMsgInfoFromJSON(msgArr.getJSONObject(i));
				if (msgInfo != null) {
					list.add(msgInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 从聊天信息解析 
	 * @param source
	 * @return
	 */
	public static List<MsgInfo> parseGroupChatSource(String source) {
		List<MsgInfo> list = null;
		// Null or empty input, an absent or empty "list", or any parse failure all give null,
		// never an empty list.
		if (source == null || source.equals("")) {
			return list;
		}
		
		try {
			list = new ArrayList<MsgInfo>();
			JSONObject json = new JSONObject(source);
			List<GroupChatModel> modelList = GroupChatModel.parseModelList(json.optJSONArray("list"));
			if (modelList != null && modelList.size() > 0) {
				// First pass finds the newest chat id to stamp on every entry, e.g. ids 5, 9, 7
				// give each entry a lastChatId of 9.
				int lastChatId = 0;
				for (GroupChatModel gcm : modelList) {
					if (gcm.getChatId() > lastChatId) {
						lastChatId = gcm.getChatId();
					}
				}
				MsgInfo mi;
				for (GroupChatModel gcm : modelList) {
					 mi = new MsgInfo();
					 // Each entry gets a fresh GroupInfo and user list parsed from the same outer
					 // JSON. A missing "userList" keeps the members GroupInfo read.
					 GroupInfo gi = GroupInfo.createGroupInfoFromJSON(json);
					 gi.setMemberString(json.optString("userList", gi.getMemberString()));
					 mi.setGroupInfo(gi);
					 mi.setGroupId(gi.getGroupId());
					 List<UserInfo> userlist  = UserInfo.parseJSONArrayToList(json.optJSONArray("userList"));
					 mi.setUserList(userlist);
					 mi.setTime(json.optString("time"));
					 mi.setUnReadMsgCount(json.optInt("unReadMsgCount"));
					 mi.setChatModel(gcm);
					 mi.setLastChatId(lastChatId);
					 list.add(mi);
				}
			} else {
				list = null;
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}

	public GroupChatModel getChatModel() {
		return chatModel;
	}

	public void setChatModel(GroupChatModel chatModel) {
		this.chatModel = chatModel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getLastChatId() {
		return lastChatId;
	}

	public void setLastChatId(int lastChatId) {
		this.lastChatId = lastChatId;
	}

}
