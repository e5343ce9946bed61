/*
 * Builds personal event entries from a server list and picks a comment time for each.
 * parseEventInfoByJSON fills the public fields and the first comments of each entry.
 * getV_comment_time later prefers the current user's comment time, then the first comment's, then
 * the stored content time.
 */
package com.norsazo.focus.commom.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人事件信息
 */
public class PersonalEventInfo {
	public List<CommentInfo> commentList;

	public int contentId;

	public  String img;

	public long lastTime;

	public int newsType;

	public String time;

	public String title;
	
	public String v_comment_time;
	
	/**
	 * 优先返回当前用户的评论时间，否则返回第一条评论的时间
	 */
	public String getV_comment_time(int currentUserId) {
		// E.g. comments by users 3 then 7: user 7 gets the second comment's time, while user 4
		// gets the first comment's.
		String myCommentTime = null;
		if (commentList != null && commentList.size() > 0) {
			CommentInfo myComment = null;
			Iterator<CommentInfo> iterator = commentList.iterator();
			while (iterator.hasNext()) {
				CommentInfo info = iterator.next();
				if (info.getUserId() == currentUserId) {
					myComment = info;
					break;
				}
			}
			if (myComment != null) {
				myCommentTime = myComment.getSendTime();
			} else {
				myCommentTime = commentList.get(0).getSendTime();
			}
		} else {
			myCommentTime = v_comment_time;
		}
		return myCommentTime;
	}

	/**
	 * @param v_comment_time the v_comment_time to set
	 */
	public void setV_comment_time(String v_comment_time) {
		this.v_comment_time = v_comment_time;
	}

	public static List<PersonalEventInfo> parseEventInfoByJSON(JSONObject json) {
		List<PersonalEventInfo> list = null;
		if (json == null) {
			return list;
		}
		list = new ArrayList<PersonalEventInfo>();
		JSONArray arr = json.optJSONArray("list");
		// Null input or an absent or empty "list" gives null rather than an empty list.
		if (arr == null || arr.length() <= 0) {
			return null;
		}
		try {
			for (int i = 0; i < arr.length(); i++) {
			// A non-object element makes obj null; the exception this raises is caught below,
			// which ends the loop and returns the entries built so far.
			JSONObject obj = arr.optJSONObject(i);
			PersonalEventInfo info = new PersonalEventInfo();
			info.v_comment_time = obj.optString("contentTime");
			info.contentId = obj.optInt("id");
			info.newsType = obj.optInt("newsType");
			info.title = obj.optString("title");
			info.img = obj.optString("picUrl");
			JSONArray commentArray = obj.optJSONArray("firstComment");
			info.commentList = CommentInfo.parseJSONArrayToList(commentArray);
			list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
