/*
 * Holds one school entry from a user's education history, built from server JSON.
 * createSchoolInfoFromJSON reads each key with opt accessors, so a missing key gives 0 or an empty
 * string instead of an exception, and it cuts both time strings down to their date part.
 * parseJSONArrayToList runs that factory over every element of an array and collects the results.
 * The college field is not read from JSON and stays null unless setCollege is called.
 */
package com.norsazo.focus.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfo implements Serializable
{

	/** 
	 * 用户毕业学校信息
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 0 when the JSON has no "schoolId" key.
	 */
	private int schoolId;
	private String schoolName;
	private String schoolLogo;
	private String beginTime;
	private String endTime;
	private String college;
	private String degree;
	private String profession;
	/**
	 * Read as an int from "privacy", 0 when the key is absent.
	 */
	private int privacy;
	
	/**
	 * 从JSON中创建学校信息实例对象
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static SchoolInfo createSchoolInfoFromJSON(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null)
			return null;
		
		SchoolInfo schoolInfo = new SchoolInfo();
		schoolInfo.setSchoolId(jsonObject.optInt("schoolId"));
		schoolInfo.setSchoolName(jsonObject.optString("schoolName"));
		schoolInfo.setSchoolLogo(jsonObject.optString("schoolLogo"));
		// Keeps only the text before the first space, so "2010-09-01 00:00:00" becomes
		// "2010-09-01". A missing or empty value stays "" and is never split. A value with no
		// space is kept whole.
		schoolInfo.setBeginTime(jsonObject.optString("beginTime").equals("")?"":jsonObject.optString("beginTime").split(" ")[0]);
		schoolInfo.setEndTime(jsonObject.optString("endTime").equals("")?"":jsonObject.optString("endTime").split(" ")[0]);
		schoolInfo.setDegree(jsonObject.optString("degree"));
		schoolInfo.setProfession(jsonObject.optString("profession"));
		schoolInfo.setPrivacy(jsonObject.optInt("privacy"));
		
		return schoolInfo;
	}
	


	/**
	 * 解析JSONArray将数据添加到List集合中
	 * @param array
	 * @return
	 */
	public static List<SchoolInfo> parseJSONArrayToList(JSONArray array)
	{
		// A null array gives null, not an empty list, so callers must handle both.
		if(array==null)
			return null;
		
		List<SchoolInfo> list=new ArrayList<>();
		
		SchoolInfo schoolInfo=null;
		for(int i=0,size=array.length();i<size;i++)
		{
			try
			{
				// getJSONObject throws for an element that is not an object. That element is
				// logged below and skipped while the loop goes on, so the list can be shorter than
				// the array.
				schoolInfo=SchoolInfo.createSchoolInfoFromJSON(array.getJSONObject(i));
				if(schoolInfo==null)
					continue;
				
				list.add(schoolInfo);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		
		return list;
	}	
	
	public void setSchoolName(String schoolName)
	{
		this.schoolName = schoolName;
	}
	public String getSchoolName()
	{
		return schoolName;
	}
	public void setSchoolLogo(String schoolLogo)
	{
		this.schoolLogo = schoolLogo;
	}
	public String getSchoolLogo()
	{
		return schoolLogo;
	}
	public void setBeginTime(String beginTime)
	{
		this.beginTime = beginTime;
	}
	public String getBeginTime()
	{
		return beginTime;
	}
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
	public String getEndTime()
	{
		return endTime;
	}
	public void setCollege(String college)
	{
		this.college = college;
	}
	public String getCollege()
	{
		return college;
	}
	public void setDegree(String degree)
	{
		this.degree = degree;
	}
	public String getDegree()
	{
		return degree;
	}
	public void setProfession(String profession)
	{
		this.profession = profession;
	}
	public String getProfession()
	{
		return profession;
	}
	public void setPrivacy(int privacy)
	{
		this.privacy = privacy;
	}
	public int getPrivacy()
	{
		return privacy;
	}
	public void setSchoolId(int schoolId)
	{
		this.schoolId = schoolId;
	}
	public int getSchoolId()
	{
		return schoolId;
	} 

}
