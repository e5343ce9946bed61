package com.norsazo.focus.commom.bean;

import com.norsazo.focus.db.model.ContentInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容赞的人信息
 */
public class CommonLikeUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private int userId;

	/**
	 * 用户头像url地址
	 */
	private String headPic;

	/**
	 * 赞的内容信息
	 */
	private ContentInfo contentInfo;

	/**
	 * 用户姓名
	 */
	private String userName;

	/**
	 * 赞时间
	 */
	private Date likeTime;

	/**
	 * parseJSON
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static CommonLikeUserInfo createCommonLikeUserInfoFromJSON(
			JSONObject json) throws JSONException {
		CommonLikeUserInfo luInfo = null;
		if (json == null) {
			return luInfo;
		}
		luInfo = new CommonLikeUserInfo();
		// The date is parsed before contentInfo is set. An unparsable "likeTime" therefore leaves
		// both likeTime and contentInfo null, while the id, name and head picture are kept and the
		// object is still returned.
		try {
			// The user id comes from "uid", not "userId" as in the other beans.
			luInfo.setUserId(json.optInt("uid"));
			luInfo.setUserName(json.optString("userName"));
			luInfo.setHeadPic(json.optString("headPic"));
			// Expects "yyyy-MM-dd HH:mm:ss" in the default time zone, and a missing key parses ""
			// and fails the same way. A fresh SimpleDateFormat per call avoids sharing that
			// non-thread-safe class between threads.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json
					.optString("likeTime"));
			luInfo.setLikeTime(d);
			luInfo.setContentInfo(ContentInfo.createContentInfoFromJSON(json
					.optJSONObject("likeContent")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return luInfo;
	}

	/**
	 * parseJSONArrayToList 将JSONArray转换为List
	 * 
	 * @param gmArr
	 * @return
	 */
	public static List<CommonLikeUserInfo> parseJSONArrayToList(JSONArray gmArr) {
		// Null input gives null. Elements that are not JSON objects are logged and skipped.
		List<CommonLikeUserInfo> list = null;
		if (gmArr == null) {
			return list;
		}
		CommonLikeUserInfo luInfo = null;
		list = new ArrayList<CommonLikeUserInfo>();
		int count = gmArr.length();
		for (int i = 0; i < count; i++) {
			try {
				luInfo = createCommonLikeUserInfoFromJSON(gmArr.getJSONObject(i));
				if (luInfo != null) {
					list.add(luInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param headPic
	 *            the headPic to set
	 */
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	/**
	 * @return the headPic
	 */
	public String getHeadPic() {
		return headPic;
	}

	/**
	 * @param contentInfo
	 *            the contentInfo to set
	 */
	public void setContentInfo(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

	/**
	 * @return the contentInfo
	 */
	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	/**
	 * @param userName
	 *            the userName to set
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
	 * @param likeTime
	 *            the likeTime to set
	 */
	public void setLikeTime(Date likeTime) {
		this.likeTime = likeTime;
	}

	/**
	 * @return the likeTime
	 */
	public Date getLikeTime() {
		return likeTime;
	}
}
