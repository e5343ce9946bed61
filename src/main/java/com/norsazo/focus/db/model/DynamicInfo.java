/*
 * Describes one row of the focus_dynamic SQLite table and builds instances from server JSON.
 * createDynamicInfoFromJSON copies each JSON key onto the matching field. parseJSONArrayToList
 * runs it over every element of an array and drops the elements that fail to parse. The pics and
 * myFriends values are kept twice: as JSONArray objects for in-memory use, and as strings that
 * match the String-typed pics and myFriends columns. The FIELD_ constants also serve as the column
 * names in CREATE_TABLE_SQL.
 */
package com.norsazo.focus.db.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfo {
	public static final String TABLENAME = "focus_dynamic";
	public static final String FIELD_ID = "id";
	public static final String FIELD_GROUPID = "groupId";
	public static final String FIELD_USERID = "userId";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DYNAMICTIME = "dynamicTime";
	public static final String FIELD_GROUPNAME = "groupName";
	public static final String FIELD_GROUPUSERNAME = "groupUserName";
	public static final String FIELD_GROUPUSERCOUNT = "groupUserCount";
	public static final String FIELD_USERHEAD = "userHead";
	public static final String FIELD_USERNAME = "userName";
	public static final String FIELD_HISFRIENDSCOUNT = "hisFriendsCount";
	public static final String FIELD_MYFRIENDSCOUNT = "myFriendsCount";
	public static final String FIELD_PICS = "pics";
	public static final String FIELD_MYFRINEDS = "myFriends";
	/**
	 * One string holds two statements separated by semicolons: the table definition and a unique
	 * index on id. The dynamicTime column defaults to the current local time when an insert leaves
	 * it out. FIELD_MYFRINEDS keeps its spelling as it stands, and the column it names is
	 * myFriends.
	 */
	public static final String CREATE_TABLE_SQL = "Create  TABLE " + TABLENAME
			+ "(" +
			"[" + FIELD_ID + "]" + " integer PRIMARY KEY,"
			+ "[" + FIELD_GROUPID + "]" + " integer,"
			+ "[" + FIELD_USERID + "]" + " integer,"
			+ "[" + FIELD_TYPE + "]" + " integer,"
			+ "[" + FIELD_DYNAMICTIME + "]" + " datetime DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')), "
			+ "[" + FIELD_GROUPNAME + "]" + " varchar, "
			+ "[" + FIELD_GROUPUSERNAME + "]" + " varchar, "
			+ "[" + FIELD_GROUPUSERCOUNT + "]" + " integer, "
			+ "[" + FIELD_USERHEAD + "]" + " varchar, "
			+ "[" + FIELD_USERNAME + "]" + " varchar, "
			+ "[" + FIELD_HISFRIENDSCOUNT + "]" + " integer, "
			+ "[" + FIELD_MYFRIENDSCOUNT + "]" + " integer, "
			+ "[" + FIELD_MYFRINEDS + "]" + " String, "
			+ "[" + FIELD_PICS + "]" + " string" 
			+ ");"
			+ "CREATE Unique INDEX [idx_id] On ["
			+ TABLENAME + "] (" + "[" + FIELD_ID + "]" + " ) ;";

	/**
	 * Primary key of the table; it is 0 when the JSON has no id, because optInt falls back to 0.
	 */
	private int id;
	private int groupId;
	private int userId;
	private int type;
	private String dynamicTime;
	private String groupName;
	private String groupUserName;
	private int groupUserCount;
	private String userHead;
	private String userName;
	private int hisFriendsCount;
	private int myFriendsCount;
	/**
	 * Raw string forms of the myFriends and pics values, filled alongside the JSONArray fields
	 * below.
	 */
	private String myFriendsStr;
	private String picsStr;
	private JSONArray pics;// 照片

	private JSONArray myFriends;// 朋友

	public DynamicInfo() {
		super();
	}

	
	/**
	 * Returns null for null input. Most keys are read with opt calls, which give 0 or an empty
	 * string when the key is absent. groupName, myFriends and pics are read with getString, which
	 * throws JSONException when the key is missing, so such an object yields no instance at all.
	 */
	public static DynamicInfo createDynamicInfoFromJSON(JSONObject jobj)
			throws JSONException {
		DynamicInfo dynamicInfo = null;
		if (null == jobj) {
			return dynamicInfo;
		}

		dynamicInfo = new DynamicInfo();
		dynamicInfo.setId(jobj.optInt("id"));
		dynamicInfo.setGroupId(jobj.optInt("groupId"));
		dynamicInfo.setGroupName(jobj.getString("groupName"));
		dynamicInfo.setGroupUserName(jobj.optString("groupUserName"));
		dynamicInfo.setUserId(jobj.optInt("userId"));
		dynamicInfo.setUserHead(jobj.optString("userHead"));
		dynamicInfo.setUserName(jobj.optString("userName"));
		dynamicInfo.setGroupUserCount(jobj.optInt("groupUserCount"));
		dynamicInfo.setHisFriendsCount(jobj.optInt("hisFriendsCount"));
		dynamicInfo.setMyFriendsCount(jobj.optInt("myFriendsCount"));
		// optJSONArray leaves these fields null when the key is absent or holds something other
		// than an array.
		dynamicInfo.setPics(jobj.optJSONArray("pics"));
		dynamicInfo.setMyFriends(jobj.optJSONArray("myFriends"));
		
		// Runs after the opt reads above, so if myFriends or pics is absent, the exception escapes
		// here and the half-filled object is discarded.
		dynamicInfo.setMyFriendsStr(jobj.getString("myFriends"));
		dynamicInfo.setPicsStr(jobj.getString("pics"));
		dynamicInfo.setType(jobj.optInt("type"));
		// The explicit empty default makes a missing dynamicTime an empty string rather than null.
		dynamicInfo.setDynamicTime(jobj.optString("dynamicTime", ""));
		return dynamicInfo;
	}

	/**
	 * Returns null for a null array and an empty list for an empty one. An element that is not a
	 * JSON object, or that lacks groupName, myFriends or pics, throws JSONException; the trace is
	 * printed and the element skipped. The result can therefore be shorter than the input: three
	 * elements, one of them missing pics, give a list of two.
	 */
	public static List<DynamicInfo> parseJSONArrayToList(JSONArray jsonArray) {
		List<DynamicInfo> list = null;
		if (null == jsonArray) {
			return list;
		}
		list = new ArrayList<DynamicInfo>();
		JSONObject jobj = null;
		DynamicInfo dynamicInfo = null;
		int size = jsonArray.length();
		for (int index = 0; index < size; index++) {
			try {
				jobj = jsonArray.getJSONObject(index);
				dynamicInfo = createDynamicInfoFromJSON(jobj);
				if (null != dynamicInfo) {
					list.add(dynamicInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setDynamicTime(String dynamicTime) {
		this.dynamicTime = dynamicTime;
	}

	public String getDynamicTime() {
		return dynamicTime;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupUserCount(int groupUserCount) {
		this.groupUserCount = groupUserCount;
	}

	public int getGroupUserCount() {
		return groupUserCount;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setHisFriendsCount(int hisFriendsCount) {
		this.hisFriendsCount = hisFriendsCount;
	}

	public int getHisFriendsCount() {
		return hisFriendsCount;
	}

	public void setMyFriendsCount(int myFriendsCount) {
		this.myFriendsCount = myFriendsCount;
	}

	public int getMyFriendsCount() {
		return myFriendsCount;
	}

	/**
	 * Stores the array reference as given; picsStr is not changed by this setter, so the two forms
	 * can differ.
	 */
	public void setPics(JSONArray pics) {
		this.pics = pics;
	}

	public JSONArray getPics() {
		return pics;
	}

	public void setMyFriends(JSONArray myFriends) {
		this.myFriends = myFriends;
	}

	public JSONArray getMyFriends() {
		return myFriends;
	}

	public void setGroupUserName(String groupUserName) {
		this.groupUserName = groupUserName;
	}

	public String getGroupUserName() {
		return groupUserName;
	}

	public void setMyFriendsStr(String myFriendsStr) {
		this.myFriendsStr = myFriendsStr;
	}

	public String getMyFriendsStr() {
		return myFriendsStr;
	}

	public void setPicsStr(String picsStr) {
		this.picsStr = picsStr;
	}

	public String getPicsStr() {
		return picsStr;
	}
}
