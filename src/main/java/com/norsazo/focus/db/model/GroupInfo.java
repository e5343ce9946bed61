/*
 * Describes a chat or interest group and the two SQLite tables that store it: focus_group, keyed
 * by groupId, and focus_user_group, which has its own row id plus the userId the row belongs to.
 * createGroupInfoFromJSON maps one server object, including its member list and creator, into a
 * GroupInfo. parseJSONArrayToList reorders an array so groups flagged isMy come first, then
 * converts each element. The member list and creator are kept both as parsed objects and as their
 * raw JSON text in memberString and createrString.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo implements Serializable{

	
	private static final long serialVersionUID = 1L;
	public static final String TABLENAME = "focus_group";
	public static final String TABLENAME_USER_GROUP = "focus_user_group";
	
	
	public static final int APPLYJOIN_CAN_JOIN = 0;
	public static final int APPLYJOIN_CAN_NOT_JOIN = 1;
	
	/**
	 *播放动态状态 
	 */
	public static final int STAUS_SHOW_DYNAMIC = 0;
	public static final int STATUS_NO_DYNAMIC = 1;
	
	/**
	 * 聊天类型
	 */
	public static final int GTYPE_INTEREST = 0;
	public static final int GTYPE_CHAT_SINGLE = 1;
	public static final int GTYPE_CHAT_MULTI = 2;
	public static final int GTYPE_ALL = -1;
	
	
	public static final String FIELD_GROUPID = "groupId";
	private int groupId;
	/**
	 * 仅供focus_user_group表使用
	 */
	public static final String FIELD_USERID = "userId";
	
	
	public static final String FIELD_GROUPNAME = "groupName";
	private String groupName;
	
	public static final String FIELD_COVERIMG = "coverImg";
	private String coverImg;
	
	public static final String FIELD_USERCOUNT = "userCount";
	private int userCount;
	
	public static final String FIELD_SHAREIMGCOUNT = "shareImgCount";
	private int shareImgCount;
	
	public static final String FIELD_ISMY = "isMy";
	/**
	 * Stored in the integer isMy column; it also decides the order in parseJSONArrayToList.
	 */
	private boolean isMy;
	/**
	 * 申请加入类型 0：可申请 1： 不可申请
	 */
	public static final String FIELD_APPLYJOIN = "applyJoin";
	private int applyJoin;
	
	public static final String FIELD_STATUS = "status";
	private int status;
	
	public static final String FIELD_SENDMSG = "sendMsg";
	private int sendMsg;
	
	public static final String FIELD_MEMBERLIST = "memberList";
	/**
	 * Raw JSON text of the member array, saved in the memberList column; the parsed form is the
	 * memberList field.
	 */
	private String memberString;
	
	public static final String FIELD_CREATER = "creater";
	/**
	 * Raw JSON text of createUser, saved in the creater column; the parsed form is the creater
	 * field.
	 */
	private String createrString;
	
	public static final String FIELD_CURSTATUS = "curStatus";
	private int curStatus;
	
	public static final String FIELD_MYFRIENDCOUNT = "myFriendCount";
	/**
	 * Filled from the JSON key myFreindsCount and stored in the myFriendCount column.
	 */
	private int myFirendCount;
	
	public static final String FIELD_HISFRIENDCOUNT = "hisFriendCount";
	private int hisFriendCount;
	
	public static final String FIELD_GTYPE = "gtype";
	private int gtype;

	//get set
	private List<UserInfo> memberList;
	/**
	 * Because it is transient, Java serialization drops the parsed creator, while createrString is
	 * kept and holds the same data as JSON text.
	 */
	private transient UserInfo creater;
	
	//get set
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getShareImgCount() {
		return shareImgCount;
	}

	public void setShareImgCount(int shareImgCount) {
		this.shareImgCount = shareImgCount;
	}

	public boolean getIsMy() {
		return isMy;
	}

	public void setIsMy(boolean isMy) {
		this.isMy = isMy;
	}

	

	public int getApplyJoin() {
		return applyJoin;
	}

	public void setApplyJoin(int applyJoin) {
		this.applyJoin = applyJoin;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(int sendMsg) {
		this.sendMsg = sendMsg;
	}

	
	
	public List<UserInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<UserInfo> memberList) {
		this.memberList = memberList;
	}
	
	public int getGtype() {
		return gtype;
	}

	public void setGtype(int gtype) {
		this.gtype = gtype;
	}


	
//create table	
	public static final String CREATE_TABLE_SQL = "Create  TABLE "
			+ TABLENAME
			+ "("
			+ "[groupId] integer PRIMARY KEY UNIQUE ,"
			+"[groupName] varchar,"
			+"[coverImg] varchar,"
			+"[userCount] integer,"
			+"[shareImgCount] integer," 
			+" [isMy] integer,"
			+" [applyJoin] integer, [status] integer, [sendMsg] integer, [memberList] varchar, [creater] varchar,[curStatus] integer, [myFriendCount] integer, [hisFriendCount] integer, [gtype] integer);"
			+" CREATE Unique INDEX [idx_groupid] On ["
			+TABLENAME + "] (["
			+FIELD_GROUPID +"] ) ;";
	
	
	/**
	 * Holds the same group columns as focus_group, plus an autoincrement id and userId. The unique
	 * index on groupId lets each groupId occupy only one row here, whatever its userId.
	 */
	public static final String CREATE_USER_GROUP_TABLE_SQL = "Create  TABLE "
		+ TABLENAME_USER_GROUP
		+ "("
		+ "[id] integer PRIMARY KEY autoincrement,"
		+" [userId] integer,"
		+"[groupId] integer,"
		+"[groupName] varchar,"
		+"[coverImg] varchar,"
		+"[userCount] integer,"
		+"[shareImgCount] integer," 
		+" [isMy] integer,"
		+" [applyJoin] integer, [status] integer, [sendMsg] integer, [memberList] varchar, [creater] varchar,[curStatus] integer, [myFriendCount] integer, [hisFriendCount] integer, [gtype] integer);"
		+" CREATE  INDEX [idx_userid] On ["
		+TABLENAME_USER_GROUP + "] (["
		+FIELD_USERID +"] ) ;"
		+"CREATE Unique INDEX [idx_groupid] On ["
		+TABLENAME_USER_GROUP + "] (["
		+FIELD_GROUPID +"] ) ;";
	
	/**
	 * 将jsonobject解析成GroupInfo
	 * 
	 * @param body
	 */
	public static GroupInfo createGroupInfoFromJSON(JSONObject body) {
		// A null body gives null; any other object yields a GroupInfo, even one with no known
		// keys.
		if (body == null)
			return null;
		
		GroupInfo info = new GroupInfo();
		// The opt getters fall back to 0, false or an empty string for missing keys, so these
		// fields never fail the parse. Several JSON keys differ from the field names, such as name
		// for groupName, img for coverImg and type for gtype.
		info.setGroupId(body.optInt("groupId"));
		info.setGroupName(body.optString("name"));
		info.setUserCount(body.optInt("userCount", 0));
		info.setShareImgCount(body.optInt("shareImgCount", 0));
		info.setCoverImg(body.optString("img"));
		info.setIsMy(body.optBoolean("isMy"));
		info.setApplyJoin(body.optInt("applyJoin"));
		info.setStatus(body.optInt("status"));
		info.setCurStatus(body.optInt("curStatus"));
		info.setSendMsg(body.optInt("sendMsg"));
		info.setGtype(body.optInt("type"));
		info.setHisFriendCount(body.optInt("hisFriendsCount", 0));
		info.setMyFirendCount(body.optInt("myFreindsCount", 0));

		// Only the nested member and creator parsing can throw here. On an exception the info is
		// still returned with the fields set so far, and a failure in the memberList branch skips
		// createUser.
		try {
			if (body.has("memberList")) {
				JSONArray userArray = body.getJSONArray("memberList");
				List<UserInfo> userList = new ArrayList<UserInfo>();
				// An empty member array leaves an empty list rather than null.
				if (userArray != null && userArray.length() > 0) {
					userList = UserInfo.parseJSONArrayToList(userArray);
				}
				info.setMemberList(userList);
				// The same array is also kept as text so it can be written to the memberList
				// column.
				info.setMemberString(body.getString("memberList"));
			}
			
			if (body.has("createUser")) {
				JSONObject creater = body.getJSONObject("createUser");
				info.setCreater(UserInfo.createUserInfoFromJSON(creater));
				info.setCreaterString(body.getString("createUser"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		return info;
	}
	/**
	 * 将jsonarray解析成grouplist
	 * 
	 * @param array
	 */
	public static List<GroupInfo> parseJSONArrayToList(JSONArray array) {
		if (array == null)
			return null;
		JSONArray sortArr = new JSONArray();
		 // 对array 重新排序
		try {
			// Every element must be an object; a missing isMy counts as false, as in
			// createGroupInfoFromJSON.
			for (int i = 0; i < array.length(); i++) {
				// The first pass copies the isMy groups and the second pass copies the rest, each
				// keeping input order: A(no), B(yes), C(no) becomes B, A, C.
				if (array.getJSONObject(i).optBoolean("isMy")) {
					sortArr.put(array.getJSONObject(i));
				}
			}
			
			for (int i = 0; i < array.length(); i++) {
				if (!array.getJSONObject(i).optBoolean("isMy")) {
					sortArr.put(array.getJSONObject(i));
				}
			}
		} catch (JSONException e1) {
			// If an element is not an object, the exception ends both passes here, so sortArr
			// holds only what was copied before it.
			e1.printStackTrace();
		}
		
		List<GroupInfo> list = new ArrayList<GroupInfo>();
		int count = sortArr.length();
		for (int i = 0; i < count; i++) {
			try {
				 
				GroupInfo info = createGroupInfoFromJSON(sortArr.getJSONObject(i));
				if (info != null)
					list.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public void setCurStatus(int curStatus) {
		this.curStatus = curStatus;
	}

	public int getCurStatus() {
		return curStatus;
	}

	public void setCreater(UserInfo creater) {
		this.creater = creater;
	}

	public UserInfo getCreater() {
		return creater;
	}
	
	public void setCreaterString(String createrString) {
		this.createrString = createrString;
	}

	public String getCreaterString() {
		return createrString;
	}
	
	public void setMyFirendCount(int myFirendCount) {
		this.myFirendCount = myFirendCount;
	}
	public int getMyFirendCount() {
		return myFirendCount;
	}

	public void setHisFriendCount(int hisFriendCount) {
		this.hisFriendCount = hisFriendCount;
	}

	public int getHisFriendCount() {
		return hisFriendCount;
	}

	public void setMemberString(String memberString) {
		this.memberString = memberString;
	}

	public String getMemberString() {
		return memberString;
	}
}
