/*
 * Represents one item of a user's activity feed parsed from a JSON object: ids, a date, a title,
 * an image address and three flags. createActionInfoFromJSON fills each field with an opt read, so
 * absent keys become 0, "" or false. parseJSONArrayToList maps an array through it and skips
 * elements that cannot be read as objects.
 */
package com.norsazo.focus.commom.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionInfo
{
	private int actionId;
	/**
	 * Kept as the raw server string, with no trimming or date parsing.
	 */
	private String actionDate;
	private int contentId;
	private String title;
	/**
	 * Filled from the JSON key "img", not "picUrl".
	 */
	private String picUrl;
	/**
	 * Each of these three flags is false when its key is missing.
	 */
	private boolean isLike;
	private boolean isComment;
	private boolean isCollection;


	
	/**
	 * 从JSON中创建用户动态实例对象
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static UserActionInfo createActionInfoFromJSON(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null)
			return null;
		
		UserActionInfo actionInfo = new UserActionInfo();
		actionInfo.setActionDate(jsonObject.optString("actionDate"));
		actionInfo.setActionId(jsonObject.optInt("actionId"));
		actionInfo.setContentId(jsonObject.optInt("contentId"));
		actionInfo.setTitle(jsonObject.optString("title"));
		actionInfo.setPicUrl(jsonObject.optString("img"));
		actionInfo.setLike(jsonObject.optBoolean("isLike"));
 		actionInfo.setComment(jsonObject.optBoolean("isComment"));
  		actionInfo.setCollection(jsonObject.optBoolean("isCollection"));
		   
		return actionInfo;
	}
	
	
	/**
	 * 解析JSONArray将数据添加到List集合中
	 * @param array
	 * @return
	 */
	public static List<UserActionInfo>parseJSONArrayToList(JSONArray array)
	{
		// A null array gives null rather than an empty list.
		if(array==null)
			return null;
		
		List<UserActionInfo> list=new ArrayList<>();
		
		UserActionInfo actionInfo=null;
		for(int i=0,size=array.length();i<size;i++)
		{
			try
			{
				// An element that is not a JSON object throws here. It is logged, and the loop
				// moves on to the next index.
				actionInfo=UserActionInfo.createActionInfoFromJSON(array.getJSONObject(i));
				if(actionInfo==null)
					continue;
				
				list.add(actionInfo);
				
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		
		}
		
		return list;
	}

	
	public void setActionDate(String actionDate)
	{
		this.actionDate = actionDate;
	}
	public String getActionDate()
	{
		return actionDate;
	}
	public void setActionId(int actionId)
	{
		this.actionId = actionId;
	}
	public int getActionId()
	{
		return actionId;
	}
	public void setContentId(int contentId)
	{
		this.contentId = contentId;
	}
	public int getContentId()
	{
		return contentId;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getTitle()
	{
		return title;
	}
	public void setLike(boolean isLike)
	{
		this.isLike = isLike;
	}
	public boolean isLike()
	{
		return isLike;
	}
	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}
	public String getPicUrl()
	{
		return picUrl;
	}

	public void setComment(boolean isComment)
	{
		this.isComment = isComment;
	}


	public boolean isComment()
	{
		return isComment;
	}


	public void setCollection(boolean isCollection)
	{
		this.isCollection = isCollection;
	}


	public boolean isCollection()
	{
		return isCollection;
	} 



}
