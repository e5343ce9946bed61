package com.norsazo.focus.commom.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat bean for one group message entry. Every field except isMyFriend is filled by
 * createMsgInfoFromJSON.
 */
public class GroupMsgInfo {

	/**
	 * The capitalised Id backs getId and setId and is read from the JSON key "id".
	 */
	private int Id;
	private int groupId;
	private String userName;
	private String userHead;
	private int userType;
	/**
	 * Never read from JSON, so it stays false unless setMyFriend is called.
	 */
	private boolean isMyFriend;
	private int curStatus;
	private String groupName;	
	private int fromUserId;
	private boolean isMe;		//	是否是我发布的
	private String fromUserName;
	private String fromUserHead;
	
	/**
	 * Null JSON gives null. The explicit defaults make missing keys read as 0, "" or false, so a
	 * parsed object never holds null strings.
	 */
	public static GroupMsgInfo createMsgInfoFromJSON(JSONObject json) {
		GroupMsgInfo info = null;
		if (json == null) {
			return info;
		}
		info = new GroupMsgInfo();
		info.setId(json.optInt("id", 0));
		info.setGroupId(json.optInt("groupId", 0));
		info.setUserType(json.optInt("userType", 0));
		info.setCurStatus(json.optInt("curStatus", 0));
		info.setFromUserId(json.optInt("fromUserId", 0));
		info.setFromUserName(json.optString("fromUserName", ""));
		info.setFromUserHead(json.optString("fromUserHead", ""));
		info.setGroupName(json.optString("groupName", ""));
		info.setUserHead(json.optString("userHead", ""));
		info.setUserName(json.optString("userName", ""));
		// Stored through setIsMe and read through getIsMe, not through the isX/setX pair used for
		// isMyFriend.
		info.setIsMe(json.optBoolean("isMe", false));
		return info;
	}

	/**
	 * Null input gives null. An element that is not a JSON object is logged and skipped, so
	 * positions in the list need not match the array.
	 */
	public static List<GroupMsgInfo> parseJSONArrayToList(JSONArray gmArr) {
		List<GroupMsgInfo> list = null;
		if (gmArr == null) {
			return list;
		}
		GroupMsgInfo mInfo = null;
		list = new ArrayList<GroupMsgInfo>();
		int count = gmArr.length();
		for (int i = 0; i < count; i++) {
			try {
				mInfo = createMsgInfoFromJSON(gmArr.getJSONObject(i));
				if (mInfo != null) {
					list.add(mInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	/**
	 * @param i the id to set
	 */
	public void setId(int i) {
		this.Id = i;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return Id;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userHead the userHead to set
	 */
	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	/**
	 * @return the userHead
	 */
	public String getUserHead() {
		return userHead;
	}

	/**
	 * @param b the isMyFriend to set
	 */
	public void setMyFriend(boolean b) {
		this.isMyFriend = b;
	}

	/**
	 * @return the isMyFriend
	 */
	public boolean isMyFriend() {
		return isMyFriend;
	}

	/**
	 * @param userType the userType to set
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * @return the userType
	 */
	public int getUserType() {
		return userType;
	}

	/**
	 * @param curStatus the curStatus to set
	 */
	public void setCurStatus(int curStatus) {
		this.curStatus = curStatus;
	}

	/**
	 * @return the curStatus
	 */
	public int getCurStatus() {
		return curStatus;
	}

	/**
	 * @param fromUserId the fromUserId to set
	 */
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	/**
	 * @return the fromUserId
	 */
	public int getFromUserId() {
		return fromUserId;
	}

	/**
	 * @param isMe the isMe to set
	 */
	public void setIsMe(boolean isMe) {
		this.isMe = isMe;
	}

	/**
	 * @return the isMe
	 */
	public boolean getIsMe() {
		return isMe;
	}

	/**
	 * @param fromUserName the fromUserName to set
	 */
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	/**
	 * @return the fromUserName
	 */
	public String getFromUserName() {
		return fromUserName;
	}

	/**
	 * @param fromUserHead the fromUserHead to set
	 */
	public void setFromUserHead(String fromUserHead) {
		this.fromUserHead = fromUserHead;
	}

	/**
	 * @return the fromUserHead
	 */
	public String getFromUserHead() {
		return fromUserHead;
	}
}
