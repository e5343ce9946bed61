/*
 * Pairs a ContentInfo with the latest comment on it. Instances are built from JSON and stored in
 * the focus_friends_circle_content table. createInfoFromJSON hands the same top-level JSON object
 * to ContentInfo and then reads the comment and sender keys from it, so content keys and comment
 * keys sit in one flat object. parseJSONArrayToList applies it to each element of an array. The
 * table keeps the comment fields and contentId but has no column for the ContentInfo itself.
 */
package com.norsazo.focus.db.model;

import com.norsazo.focus.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友推荐（最新评论）的内容体
 * 
 */
public class FriendsCircleContentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private ContentInfo contentInfo;
	private int senderId;
	private String senderName;
	private String senderHead;
	private String commentContent;
	/**
	 * Parsed from the commentTime string by TimeUtils.stringToDate; the table column for it is
	 * varchar.
	 */
	private Date commentTime;
	/**
	 * Holds 1 or 0 after parsing, converted from the JSON boolean.
	 */
	private int readLaterStatus;

	private int commentCount;
	private int commentId;
	private int contentId;

	public static final String TABLENAME = "focus_friends_circle_content";
	public static final String FIELD_ID = "id";
	public static final String FIELD_SENDERID = "senderId";
	public static final String FIELD_SENDERNAME = "senderName";
	public static final String FIELD_SENDERHEAD = "senderHead";
	public static final String FIELD_COMMENT_TIME = "commentTime";
	public static final String FIELD_COMMENT_CONTENT = "commentContent";
	public static final String FIELD_COMMENT_COUNT = "commentCount";
	public static final String FIELD_COMMENTID = "commentId";
	public static final String FIELD_CONTENT_ID = "contentId";
	public static final String FIELD_READ_LATER_STATUS = "readLaterStatus";

	/**
	 * The id column autoincrements, so it is separate from commentId and contentId, which are read
	 * from the JSON.
	 */
	public static final String CREATE_TABLE_SQL = "Create Table "
			+ TABLENAME
			+ "("
			+ "["
			+ FIELD_ID
			+ "] integer PRIMARY KEY AUTOINCREMENT ," + "[" + FIELD_SENDERID
			+ "] int ," + "["
			+ FIELD_SENDERNAME
			+ "] varchar,"
			+ "["
			+ FIELD_SENDERHEAD
			+ "] varchar,"
			+ "["
			+ FIELD_COMMENT_TIME
			+ "] varchar,"
			+ "["
			+ FIELD_COMMENT_CONTENT
			+ "] varchar,"
			+ "["
			+ FIELD_COMMENT_COUNT
			+ "] int," + "[" + FIELD_COMMENTID + "] int," + "[" + FIELD_CONTENT_ID + "] int,"
			+ "["
			+ FIELD_READ_LATER_STATUS
			+ "] boolean" + ");";

	public FriendsCircleContentInfo() {
		super();
	}

	/**
	 * Returns null for null input. Otherwise every key on this object is read with opt calls, so
	 * missing keys become 0, empty strings or false rather than throwing.
	 */
	public static FriendsCircleContentInfo createInfoFromJSON(JSONObject jsonObject) {
		FriendsCircleContentInfo info = null;
		if (null == jsonObject) {
			return null;
		}

		info = new FriendsCircleContentInfo();
		// This must run before setContentId below, which copies contentId out of the parsed content.
		ContentInfo contentInfo = ContentInfo.createContentInfoFromJSON(jsonObject);
		info.setContentInfo(contentInfo);
		info.setSenderId(jsonObject.optInt("senderId"));
		info.setSenderHead(jsonObject.optString("senderHead"));
		info.setSenderName(jsonObject.optString("senderName"));
		info.setCommentContent(jsonObject.optString("commentContent"));
		info.setCommentTime(TimeUtils.stringToDate(jsonObject.optString("commentTime")));
		info.setCommentCount(jsonObject.optInt("commentCount"));
		info.setCommentId(jsonObject.optInt("commentId"));
		// optBoolean gives false for a missing key, so readLaterStatus defaults to 0; true maps to
		// 1.
		info.setReadLaterStatus(jsonObject.optBoolean("readLaterStatus") ? 1 : 0);
		info.setContentId(contentInfo.getContentId());
		return info;
	}

	/**
	 * Returns null for a null array. An element that is not a JSON object makes getJSONObject
	 * throw JSONException; the trace is printed and the element skipped, and the remaining
	 * elements are kept in order.
	 */
	public static List<FriendsCircleContentInfo> parseJSONArrayToList(JSONArray jsonArray) {
		List<FriendsCircleContentInfo> list = null;
		if (null == jsonArray) {
			return null;
		}
		list = new ArrayList<FriendsCircleContentInfo>();
		JSONObject jobj = null;
		FriendsCircleContentInfo info = null;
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

	public void setReadLaterStatus(int readLaterStatus) {
		this.readLaterStatus = readLaterStatus;
	}

	/**
	 * Returns the int flag, 1 or 0, despite the is prefix.
	 */
	public int isReadLaterStatus() {
		return readLaterStatus;
	}

	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setSenderHead(String senderHead) {
		this.senderHead = senderHead;
	}

	public String getSenderHead() {
		return senderHead;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setContentInfo(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getContentId() {
		return contentId;
	}

}
