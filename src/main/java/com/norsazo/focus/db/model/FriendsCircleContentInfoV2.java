/*
 * Holds one friends-circle entry in a flat JSON shape: the content's id, type, title and picture,
 * plus a list of parsed comments, with no table definition. createInfoFromJSON reads the flat keys
 * with opt calls and hands the nested commentList array to CommentInfo.parseJSONArrayToList.
 * parseJSONArrayToList applies it to each element of an array.
 */
package com.norsazo.focus.db.model;

import com.norsazo.focus.commom.bean.CommentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleContentInfoV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private int contentId;
	private int newsType;
	private String title;
	private String picUrl;
	private List<CommentInfo> commentList;
	private boolean hasFOF; //是否有朋友的FOF
	

	public FriendsCircleContentInfoV2() {
		super();
	}

	/**
	 * Returns null for null input; missing keys give 0, empty strings or false. A missing
	 * commentList makes optJSONArray pass null to CommentInfo.parseJSONArrayToList.
	 */
	public static FriendsCircleContentInfoV2 createInfoFromJSON(JSONObject jsonObject) {
		FriendsCircleContentInfoV2 info = null;
		if (null == jsonObject) {
			return null;
		}

		info = new FriendsCircleContentInfoV2();
		info.setContentId(jsonObject.optInt("contentId"));
		info.setNewsType(jsonObject.optInt("newsType"));
		info.setTitle(jsonObject.optString("title")); 
		info.setPicUrl(jsonObject.optString("picUrl"));
		info.setHasFOF(jsonObject.optBoolean("hasFOF"));		

		info.setCommentList(CommentInfo.parseJSONArrayToList(jsonObject.optJSONArray("commentList")));
		return info;
	}

	/**
	 * Returns null for a null array and an empty list for an empty one. Elements that are not JSON
	 * objects throw JSONException from getJSONObject and are skipped after the trace is printed.
	 */
	public static List<FriendsCircleContentInfoV2> parseJSONArrayToList(JSONArray jsonArray) {
		List<FriendsCircleContentInfoV2> list = null;
		if (null == jsonArray) {
			return null;
		}
		list = new ArrayList<FriendsCircleContentInfoV2>();
		JSONObject jobj = null;
		FriendsCircleContentInfoV2 info = null;
		int size = jsonArray.length();
		for (int index = 0; index < size; index++) {
			try {
				jobj = jsonArray.getJSONObject(index);
				info = createInfoFromJSON(jobj);
				if (null != info) {
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * Keeps whatever list it is given, including null, so readers should check before iterating.
	 */
	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}

	public List<CommentInfo> getCommentList() {
		return commentList;
	}

	public void setHasFOF(boolean hasFOF) {
		this.hasFOF = hasFOF;
	}

	public boolean isHasFOF() {
		return hasFOF;
	}
}
