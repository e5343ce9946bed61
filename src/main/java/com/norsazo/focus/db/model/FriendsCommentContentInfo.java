/*
 * Wraps a friend's comment activity on a piece of content. It holds the nested ContentInfo, the
 * comment list as a raw JSONArray, the last comment's text and id, a time value and a
 * recommendation type. createContentInfoFromJSON fills it from one JSON object, and
 * parseJSONArrayToList applies that to each element of an array. The class has no table
 * definition.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友的评论体
 * 
 */
public class FriendsCommentContentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private ContentInfo contentInfo;
	private String lastComment;
	private JSONArray commentList; // 评论
	/**
	 * Read with optLong, so a missing time is 0; the code does not fix its unit.
	 */
	private long time;
	private int lastCommentId;
	private int recommendType;

	public FriendsCommentContentInfo() {
		super();
	}

	/**
	 * Unlike FriendsCircleContentInfo, this reads the content from a nested content object. When
	 * that key is absent, optJSONObject passes null to ContentInfo.createContentInfoFromJSON. The
	 * other keys default to 0 or an empty string.
	 */
	public static FriendsCommentContentInfo createContentInfoFromJSON(JSONObject jsonObject) {
		FriendsCommentContentInfo contentInfo = null;
		if (null == jsonObject) {
			return contentInfo;
		}
		contentInfo = new FriendsCommentContentInfo();
		contentInfo.setContentInfo(ContentInfo.createContentInfoFromJSON(jsonObject.optJSONObject("content")));
		contentInfo.setCommentList(jsonObject.optJSONArray("commentList"));
		contentInfo.setLastComment(jsonObject.optString("lastComment"));
		contentInfo.setTime(jsonObject.optLong("time"));
		contentInfo.setLastCommentId(jsonObject.optInt("lastCommentId"));
		contentInfo.setRecommendType(jsonObject.optInt("recommendType", 0));

		return contentInfo;
	}

	/**
	 * Returns null for null input. Elements that are not JSON objects are skipped after their
	 * JSONException is printed.
	 */
	public static List<FriendsCommentContentInfo> parseJSONArrayToList(JSONArray jsonArray) {
		List<FriendsCommentContentInfo> list = null;
		if (null == jsonArray) {
			return null;
		}
		list = new ArrayList<FriendsCommentContentInfo>();
		JSONObject jobj = null;
		FriendsCommentContentInfo mVo = null;
		int size = jsonArray.length();
		for (int index = 0; index < size; index++) {
			try {
				jobj = jsonArray.getJSONObject(index);
				mVo = createContentInfoFromJSON(jobj);
				if (null != mVo) {
					list.add(mVo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public void setContentInfo(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	public void setLastComment(String lastComment) {
		this.lastComment = lastComment;
	}

	public String getLastComment() {
		return lastComment;
	}

	/**
	 * Keeps the raw array; its elements are not parsed into comment objects here.
	 */
	public void setCommentList(JSONArray commentList) {
		this.commentList = commentList;
	}

	public JSONArray getCommentList() {
		return commentList;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setLastCommentId(int lastCommentId) {
		this.lastCommentId = lastCommentId;
	}

	public int getLastCommentId() {
		return lastCommentId;
	}

	public void setRecommendType(int recommendType) {
		this.recommendType = recommendType;
	}

	public int getRecommendType() {
		return recommendType;
	}

}
