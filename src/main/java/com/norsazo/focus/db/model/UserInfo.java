/*
 * Represents a user and the SQLite text that creates the user table, and builds users from server
 * JSON. createUserInfoFromJSON accepts several spellings for some values: it checks the
 * alternative keys in a fixed order and takes the first one present. parseJSONArrayToList and
 * toList build lists on top of it. platform, msgId, requestType, phoneName and vSearchFirstAlp are
 * filled from JSON but have no column in the table.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息实体类
 */
public class UserInfo implements Serializable {

	/**
	 * Three statements in one string: the table, with userId as its integer primary key, an index
	 * on userId, and a unique index on userName. Once that unique index exists, a second row with
	 * an existing userName is rejected.
	 */
	public static final String CREATE_TABLE_SQL = "Create  TABLE "
			+ UserInfo.TABLENAME
			+ "("
			+ "["
			+ UserInfo.FIELD_USERID
			+ "] integer PRIMARY KEY ,"
			+ "["
			+ UserInfo.FIELD_MID
			+ "] varchar,"
			+ "["
			+ UserInfo.FIELD_USERNAME
			+ "] varchar,"
			+ "["
			+ UserInfo.FIELD_NICKANME
			+ "] varchar,"
			+ "["
			+ UserInfo.FIELD_ISMYFRIEND
			+ "] integer,"
			+ "["
			+ UserInfo.FIELD_HEADPIC
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_PHONE
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_FIRSTALP
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_SEX
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_DEPARTMENT
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_BIRTHDAY
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_STAR
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_SCHOOL
			+ "] varchar, "
			+ "["
			+ UserInfo.FIELD_GROUPID
			+ "] integer); "
			+ "CREATE  INDEX [idx_userid] On ["
			+ UserInfo.TABLENAME
			+ "] (["
			+ UserInfo.FIELD_USERID
			+ "] ) ;"
			+ "CREATE Unique INDEX [idx_username] On ["
			+ UserInfo.TABLENAME
			+ "] (["
			+ UserInfo.FIELD_USERNAME + "] ) ;";

	public static final String TABLENAME = "focus_user";
	public static final String FIELD_USERID = "userId";
	public static final String FIELD_MID = "mid";
	public static final String FIELD_USERNAME = "userName";
	public static final String FIELD_NICKANME = "nickName";
	public static final String FIELD_ISMYFRIEND = "isMyFriend";
	public static final String FIELD_HEADPIC = "headPic";
	public static final String FIELD_PHONE = "phone";
	/**
	 * fristAlp, with this spelling, is both the column name and the first JSON key
	 * createUserInfoFromJSON checks, before it tries firstAlp.
	 */
	public static final String FIELD_FIRSTALP = "fristAlp";
	public static final String FIELD_SEX = "sex";
	public static final String FIELD_DEPARTMENT = "department";
	public static final String FIELD_BIRTHDAY = "birthday";
	public static final String FIELD_STAR = "star";
	public static final String FIELD_SCHOOL = "school";
	public static final String FIELD_GROUPID = "groupId";

	private static final long serialVersionUID = 1L;
	private int userId;
	private String headPic;
	private String userName;
	private String mid;
	private String nickName;
	private String phone;
	/**
	 * createUserInfoFromJSON stores 2 here when the JSON has no sex key.
	 */
	private int sex;
	private int platform;
	private String birthday;
	private String school;
	private String department;
	private String firstAlp;
	private String star;
	private boolean isMyFriend;
	private int groupId;
	/**
	 * Starts as "", but createUserInfoFromJSON overwrites it with firstAlp. That value is null
	 * when the JSON has neither fristAlp nor firstAlp, so after parsing this can be null.
	 */
	private String vSearchFirstAlp = "";
	private int msgId;
	/**
	 * Set to -11 by createUserInfoFromJSON when the JSON lacks requestType.
	 */
	private int requestType;
	private String phoneName;//查询存在的手机上的名字

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getvSearchFirstAlp() {
		return vSearchFirstAlp;
	}

	public void setvSearchFirstAlp(String vSearchFirstAlp) {
		this.vSearchFirstAlp = vSearchFirstAlp;
	}

	/**
	 * Returns null only for a null argument. Where several keys can carry one value, the first key
	 * present wins. For the id the order is id, uid, userid, then userId, so {"uid":5,"userId":7}
	 * gives userId 5. Key checks are case-sensitive, which is why userid and userId are tested
	 * separately.
	 */
	public static UserInfo createUserInfoFromJSON(JSONObject json) {
		if (null == json) {
			return null;
		}
		UserInfo info = new UserInfo();
		if(json.has("id")){
			info.setUserId(json.optInt("id", 0));
		} else if (json.has("uid")) {
			info.setUserId(json.optInt("uid", 0));
		} else if (json.has("userid")) {
			info.setUserId(json.optInt("userid", 0));
		} else {
			info.setUserId(json.optInt(FIELD_USERID, 0));
		}
		if (json.has("username")) {
			info.setUserName(json.optString("username", ""));
		} else {
			info.setUserName(json.optString(FIELD_USERNAME, ""));
		}
		if (json.has("userHead")) {
			info.setHeadPic(json.optString("userHead", ""));
		} else if (json.has("headpic")) {
			info.setHeadPic(json.optString("headpic", ""));
		} else {
			info.setHeadPic(json.optString(FIELD_HEADPIC, ""));
		}
		
		info.setMid(json.optString(FIELD_MID, ""));
		info.setNickName(json.optString(FIELD_NICKANME, ""));
		info.setPhone(json.optString(FIELD_PHONE, ""));
		info.setSex(json.optInt(FIELD_SEX, 2));
		info.setBirthday(json.optString(FIELD_BIRTHDAY, ""));
		info.setSchool(json.optString(FIELD_SCHOOL, ""));
		info.setDepartment(json.optString(FIELD_DEPARTMENT, ""));
		
		if (json.has("fristAlp")) {
			info.setFirstAlp(json.optString("fristAlp", ""));
		} else if (json.has("firstAlp")) {
			info.setFirstAlp(json.optString("firstAlp", ""));
		}
		
		info.setvSearchFirstAlp(info.getFirstAlp());
		info.setStar(json.optString(FIELD_STAR, ""));
		info.setGroupId(json.optInt(FIELD_GROUPID, 0));
		info.setMsgId(json.optInt("msgId"));
		// Must run after phone is read. friendPhone, when present, replaces phone; when it is
		// absent, the current phone is passed as the default and kept.
		info.setPhone(json.optString("friendPhone",info.getPhone()));
		
		if (json.has("isMyFriend")) {
			info.setIsMyFriend(json.optBoolean("isMyFriend", false));
		} else {
			// Fallback for sources that send an integer flag: any non-zero isFriend counts as a
			// friend, and a missing key counts as not a friend.
			boolean isFriend = json.optInt("isFriend", 0) == 0 ? false : true;
			info.setIsMyFriend(isFriend);
		}
		
		info.setRequestType(json.optInt("requestType",-11));
		// platform comes from the platform key, otherwise from existInContacts. With neither key,
		// it keeps the field default 0.
		if(json.has("platform")){
			info.setPlatform(json.optInt("platform",0));
		}
		else if(json.has("existInContacts")){
			info.setPlatform(json.optInt("existInContacts",0));
		}
		
		info.setPhoneName(json.optString("phoneName", ""));
		
		return info;
	}

	/**
	 * A null array gives null. Each JSON object becomes one user in input order; other elements
	 * throw inside getJSONObject and are printed and skipped.
	 */
	public static List<UserInfo> parseJSONArrayToList(JSONArray array) {
		if (null == array) {
			return null;
		}
		List<UserInfo> list = new ArrayList<UserInfo>();
		int size = array.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				UserInfo info = UserInfo.createUserInfoFromJSON(json);
				if (null != info) {
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public void setIsMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public boolean getIsMyFriend() {
		return isMyFriend;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSchool() {
		return school;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	public void setFirstAlp(String firstAlp) {
		this.firstAlp = firstAlp;
	}

	public String getFirstAlp() {
		return firstAlp;
	}

	/**
	 * Wraps one user in a new mutable ArrayList. A null argument gives a one-element list holding
	 * null.
	 */
	public static List<UserInfo> toList(UserInfo info) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		list.add(info);
		return list;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStar() {
		return star;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getPhoneName() {
		return phoneName;
	}
}
