package com.norsazo.focus.commom.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through createCommentInfoFromJSON. Child replies form a tree of the same type, one level
 * per "childComment" array.
 */
public class CommentInfo {

	/**
	 * 评论ID
	 */
	private int commentId;

	/**
	 * 用户ID
	 */
	private int userId;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 头像url地址
	 */
	private String headPic;

	/**
	 * 回复用户的ID
	 */
	private int replyUserId;

	/**
	 * 回复用户名
	 */
	private String replyUserName;

	/**
	 * 回复用户头像
	 */
	private String replyHeadPic;

	/**
	 * 评论信息
	 */
	private String content;

	/**
	 * 发表时间
	 */
	private String sendTime;

	/**
	 * 父评论ID
	 */
	private int parentCommentId;

	/**
	 * 是否我的好友
	 */
	private boolean isFriend;

	/**
	 * 回复的用户是否是我的好友
	 */
	private boolean isReplyFriend;

	/**
	 * 这条评论的回复列表
	 */
	private List<CommentInfo> childCommentInfoList;

	/**
	 * 评论来自于朋友评论的首字母
	 */
	private String fromUser;

	/**
	 * 赞的人的评论
	 */
	private JSONArray praiseUserArray;

	/**
	 * 是否包含赞
	 */
	private boolean isPraise;

	/**
	 * 额外的评论数
	 */
	private int hasExtraCommentCount;

	/**
	 * 姓名颜色
	 */
	private String nameColor;

	/**
	 * 回复评论的人的姓名颜色
	 */
	private String replyNameColor;

	/**
	 * parseJSON
	 * 
	 * @param json
	 * @return
	 */
	public static CommentInfo createCommentInfoFromJSON(JSONObject json) {
		// Missing keys never fail here: optInt gives 0, optString gives "" and optBoolean gives
		// false, so absent ids read as 0.
		CommentInfo info = null;
		if (json == null) {
			return info;
		}
		info = new CommentInfo();
		info.setCommentId(json.optInt("commentId"));
		info.setUserId(json.optInt("userId"));
		info.setHeadPic(json.optString("headPic"));
		info.setUserName(json.optString("userName"));
		info.setReplyUserId(json.optInt("replyUserId"));
		info.setReplyHeadPic(json.optString("replyHeadPic"));
		info.setReplyUserName(json.optString("replyUserName"));
		info.setContent(json.optString("content"));
		// "commentContent" wins over "content" when both are present because it is applied second.
		// A present but empty "commentContent" still overwrites.
		if (json.has("commentContent")){
			info.setContent(json.optString("commentContent"));
		}
		info.setParentCommentId(json.optInt("parentCommentId"));
		// "sendTime" takes precedence over "commentTime". With neither key, sendTime stays null,
		// unlike the other strings, which default to "".
		if (json.has("sendTime")) {
			info.setSendTime(json.optString("sendTime"));			
		} else if (json.has("commentTime")) {
			info.setSendTime(json.optString("commentTime"));
		}
		// Recurses into the replies. A missing "childComment" gives a null list, not an empty one,
		// so callers must check.
		info.setChildCommentInfoList(CommentInfo.parseJSONArrayToList(json
				.optJSONArray("childComment")));
		// The JSON key is "fromFriends" even though the field and its accessors are named
		// fromUser.
		info.setFromUser(json.optString("fromFriends"));
		// Kept as the raw JSONArray, and null when the key is absent.
		info.setPraiseUserArray(json.optJSONArray("praiseUser"));
		// isPraise is filled from "hasPraise".
		info.setPraise(json.optBoolean("hasPraise"));
		info.setHasExtraCommentCount(json.optInt("hasExtraCommentCount"));
		info.setNameColor(json.optString("nameColor"));
		info.setReplyNameColor(json.optString("replyNameColor"));
		info.setFriend(json.optBoolean("isFriend"));
		// The JSON key for this flag is "replyIsFriend", not "isReplyFriend".
		info.setReplyFriend(json.optBoolean("replyIsFriend"));
		return info;
	}

	/**
	 * parseJSONArrayToList 将JSONArray转换为List
	 * 
	 * @param gmArr
	 * @return
	 */
	public static List<CommentInfo> parseJSONArrayToList(JSONArray gmArr) {
		// Null input gives null. An element that is not a JSON object throws in getJSONObject, is
		// logged and skipped, so the result can be shorter than the array.
		List<CommentInfo> list = null;
		if (gmArr == null) {
			return list;
		}
		CommentInfo mInfo = null;
		list = new ArrayList<CommentInfo>();
		int count = gmArr.length();
		for (int i = 0; i < count; i++) {
			try {
				mInfo = createCommentInfoFromJSON(gmArr.getJSONObject(i));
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
	 * @param commentId
	 *            the commentId to set
	 */
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	/**
	 * @return the commentId
	 */
	public int getCommentId() {
		return commentId;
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
	 * @param replyUserId
	 *            the replyUserId to set
	 */
	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	/**
	 * @return the replyUserId
	 */
	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	/**
	 * @param replyHeadPic
	 *            the replyHeadPic to set
	 */
	public void setReplyHeadPic(String replyHeadPic) {
		this.replyHeadPic = replyHeadPic;
	}

	/**
	 * @return the replyHeadPic
	 */
	public String getReplyHeadPic() {
		return replyHeadPic;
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
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param sendTime
	 *            the sendTime to set
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * @return the sendTime
	 */
	public String getSendTime() {
		return sendTime;
	}

	/**
	 * @param parentCommentId
	 *            the parentCommentId to set
	 */
	public void setParentCommentId(int parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

	/**
	 * @return the parentCommentId
	 */
	public int getParentCommentId() {
		return parentCommentId;
	}

	/**
	 * @param childCommentInfoList
	 *            the childCommentInfoList to set
	 */
	public void setChildCommentInfoList(
			List<CommentInfo> childCommentInfoList) {
		this.childCommentInfoList = childCommentInfoList;
	}

	/**
	 * @return the childCommentInfoList
	 */
	public List<CommentInfo> getChildCommentInfoList() {
		return childCommentInfoList;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public boolean isPraise() {
		return isPraise;
	}

	/**
	 * @param praiseUserArray
	 *            the praiseUserArray to set
	 */
	public void setPraiseUserArray(JSONArray praiseUserArray) {
		this.praiseUserArray = praiseUserArray;
	}

	/**
	 * @return the praiseUserArray
	 */
	public JSONArray getPraiseUserArray() {
		return praiseUserArray;
	}

	/**
	 * @param hasExtraCommentCount
	 *            the hasExtraCommentCount to set
	 */
	public void setHasExtraCommentCount(int hasExtraCommentCount) {
		this.hasExtraCommentCount = hasExtraCommentCount;
	}

	/**
	 * @return the hasExtraCommentCount
	 */
	public int getHasExtraCommentCount() {
		return hasExtraCommentCount;
	}

	/**
	 * @param nameColor
	 *            the nameColor to set
	 */
	public void setNameColor(String nameColor) {
		this.nameColor = nameColor;
	}

	/**
	 * @return the nameColor
	 */
	public String getNameColor() {
		return nameColor;
	}

	/**
	 * @param replyNameColor
	 *            the replyNameColor to set
	 */
	public void setReplyNameColor(String replyNameColor) {
		this.replyNameColor = replyNameColor;
	}

	/**
	 * @return the replyNameColor
	 */
	public String getReplyNameColor() {
		return replyNameColor;
	}

	/**
	 * @param isReplyFriend
	 *            the isReplyFriend to set
	 */
	public void setReplyFriend(boolean isReplyFriend) {
		this.isReplyFriend = isReplyFriend;
	}

	/**
	 * @return the isReplyFriend
	 */
	public boolean isReplyFriend() {
		return isReplyFriend;
	}

	/**
	 * @param isFriend
	 *            the isFriend to set
	 */
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	/**
	 * @return the isFriend
	 */
	public boolean isFriend() {
		return isFriend;
	}
}
