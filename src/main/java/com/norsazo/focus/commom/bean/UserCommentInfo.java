/*
 * Models a comment a user received on a feed item, parsed from one JSON object.
 * createUserCommentInfoFromJSON fills every field with opt reads, so absent keys give 0, "" or
 * false. The commentTime text is turned into a Date with the pattern yyyy-MM-dd HH:mm:ss.
 * parseJSONArrayToList applies the factory to each array element and returns the readable ones in
 * order. The getters return whatever the factory or a setter last stored.
 */
package com.norsazo.focus.commom.bean;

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
 * 用户收到的评论信息
 */
public class UserCommentInfo implements Serializable
{

	private int feedId;					//动态ID
	private String senderName;
	private int senderId;
	private String senderHead;
	private String replyUserName;		//评论 回复的用户
	private String nameColor;
	private boolean isFriend;	
	/**
	 * Null when the server value is missing or does not match the expected pattern, because the
	 * parse failure is caught and the field is left unset.
	 */
	private Date   commentTime;
	private String commentContent;//评论内容 
	private int contentId;			//内容id
	private String contentTitle;	// 内容标题
	private String pic;				//该动态关联的图片
	private int feedType;
	
	/**
	 * 从JSON中创建用户评论实例对象
	 * @param jsonObject
	 * @return
	 */
	public static UserCommentInfo createUserCommentInfoFromJSON(JSONObject jsonObject)
	{
		// Declares no JSONException, because every read uses an opt accessor that falls back to a
		// default instead of throwing.
		if (jsonObject == null)
			return null;
		
		UserCommentInfo commentInfo = new UserCommentInfo();
		
		commentInfo.setFeedId(jsonObject.optInt("feedId"));
		commentInfo.setSenderName(jsonObject.optString("senderName"));
		commentInfo.setSenderHead(jsonObject.optString("senderHead"));
		commentInfo.setSenderId(jsonObject.optInt("senderId"));
		commentInfo.setReplyUserName(jsonObject.optString("replyUserName"));
		// False when "isFriend" is absent.
		commentInfo.setFriend(jsonObject.optBoolean("isFriend"));
		commentInfo.setNameColor(jsonObject.optString("nameColor"));
		
		try
		{
			// Builds a new formatter on each call, read in the device's default time zone.
			// "2015-03-01 12:30:00" parses. A missing key gives "", which throws ParseException;
			// that is caught below, commentTime stays null, and the remaining fields are still
			// filled.
			commentInfo.setCommentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.optString("commentTime")));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		commentInfo.setCommentContent(jsonObject.optString("commentContent"));
		commentInfo.setContentId(jsonObject.optInt("contentId"));
		commentInfo.setContentTitle(jsonObject.optString("contentTitle"));
		commentInfo.setPic(jsonObject.optString("pic"));
		// The explicit fallback is 0, the same value optInt uses when the key is missing.
		commentInfo.setFeedType(jsonObject.optInt("feedType",0));	
		return commentInfo;
	}
	
	/**
	 * 解析JSONArray将数据添加到List集合中
	 * @param array
	 * @return
	 */
	public static List<UserCommentInfo>parseJSONArrayToList(JSONArray array)
	{
		// A null array returns null, not an empty list.
		if(array==null)
			return null;
		
		List<UserCommentInfo> list=new ArrayList<>();
		
		UserCommentInfo commentInfo=null;
		for(int i=0,size=array.length();i<size;i++)
		{
			try
			{
				// getJSONObject throws when element i is not an object. The catch below logs it
				// and the loop continues, so such entries are simply left out.
				commentInfo=UserCommentInfo.createUserCommentInfoFromJSON(array.getJSONObject(i));
				if(commentInfo==null)
					continue;
				
				list.add(commentInfo);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		
		return list;
	}
	

	public void setFeedId(int feedId)
	{
		this.feedId = feedId;
	}
	public int getFeedId()
	{
		return feedId;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}
	public String getSenderName()
	{
		return senderName;
	}
	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}
	public int getSenderId()
	{
		return senderId;
	}
	public void setSenderHead(String senderHead)
	{
		this.senderHead = senderHead;
	}
	public String getSenderHead()
	{
		return senderHead;
	}
	public void setReplyUserName(String replyUserName)
	{
		this.replyUserName = replyUserName;
	}
	public String getReplyUserName()
	{
		return replyUserName;
	}

	public void setCommentTime(Date commentTime)
	{
		this.commentTime = commentTime;
	}
	public Date getCommentTime()
	{
		return commentTime;
	}
	public void setCommentContent(String commentContent)
	{
		this.commentContent = commentContent;
	}
	public String getCommentContent()
	{
		return commentContent;
	}

	public void setContentId(int contentId)
	{
		this.contentId = contentId;
	}
	public int getContentId()
	{
		return contentId;
	}
	public void setContentTitle(String contentTitle)
	{
		this.contentTitle = contentTitle;
	}
	public String getContentTitle()
	{
		return contentTitle;
	}
	public void setPic(String pic)
	{
		this.pic = pic;
	}
	public String getPic()
	{
		return pic;
	}


	public int getFeedType()
	{
		return feedType;
	}


	public void setFeedType(int feedType)
	{
		this.feedType = feedType;
	}

	public void setFriend(boolean isFriend)
	{
		this.isFriend = isFriend;
	}


	public boolean isFriend()
	{
		return isFriend;
	}


	public void setNameColor(String nameColor)
	{
		this.nameColor = nameColor;
	}


	public String getNameColor()
	{
		return nameColor;
	}

}
