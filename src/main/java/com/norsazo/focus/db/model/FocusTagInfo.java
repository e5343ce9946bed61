/*
 * Models a focus tag, both as received in server JSON and as stored in the focus_tag SQLite table.
 * createTagInfoFromJSON reads every value with opt calls, so it does not throw on missing keys and
 * returns null only for null input. The two list parsers wrap it, one for a List of JSONObject and
 * one for a JSONArray, and they differ in how they treat empty and failing input. JSON keys and
 * column names do not always match: the tag name arrives as tag but its column is name, and the
 * cover URL arrives as frontCoverUrl but its column is coverUrl.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusTagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String focusTagName;
	private String frontCoverUrl;
	private String contentTitle;
	private String content;
	private int serialNo;
	private int id;
	/**
	 * Not read from JSON, so it stays 0 until setUserId is called.
	 */
	private int userId;
	private int lastContentId;
	private String avgColor;
	private String updateTime;
	private int categoryId;
	private String type;
	private String parentTag;
	private String includeTags;


	public final static String TABLENAME = "focus_tag";
	public final static String FIELD_ID = "id";
	public final static String FIELD_NAME = "name";
	public final static String FIELD_TITLE = "title";
	public final static String FIELD_CONTENT = "content";
	public final static String FIELD_COVERURL = "coverUrl";
	public final static String FIELD_USERID = "userId";
	public final static String FIELD_LASTCONTENTID = "lastContentId";
	public final static String FIELD_AVGCOLOR = "avgColor";
	public final static String FIELD_UPDATETIME = "updateTime";
	public final static String FIELD_CATEGORYID = "categoryId";	
	public final static String FIELD_TYPE = "type";
	public final static String FIELD_PARENTTAG = "parentTag";
	public final static String FIELD_SERIALNO = "serialNo";
	public final static String FIELD_INCLUDE_TAGS = "includeTags";	

	/**
	 * Defines the table without a primary key, then adds a plain index on userId and a unique
	 * index on id in the same string. Because of the unique index, SQLite rejects a second plain
	 * insert with the same id.
	 */
	public static final String CREATE_TABLE_SQL = "Create  TABLE " + TABLENAME + "("
			+ "[" + FIELD_ID + "] integer,"
			+ "[" + FIELD_NAME + "] varchar ," + "[" + FIELD_TITLE
			+ "] varchar," + "[" + FIELD_CONTENT + "] text," + "["
			+ FIELD_COVERURL + "] varchar," + "[" + FIELD_USERID
			+ "] integer," + "[" + FIELD_LASTCONTENTID + "] integer," + "["
			+ FIELD_AVGCOLOR + "] varchar," + "[" + FIELD_UPDATETIME
			+ "] varchar," 
			+ "[" + FIELD_CATEGORYID + "] integer," 
			+ "[" + FIELD_TYPE + "] varchar," 
			+ "[" + FIELD_PARENTTAG + "] varchar,"
			+ "[" + FIELD_INCLUDE_TAGS + "] varchar,"
			+ "[" + FIELD_SERIALNO + "] integer" 			
			+ "); "
			+ "CREATE  INDEX [idx_userid] On [" + TABLENAME + "] ([" + FIELD_USERID + "] ) ;" 
			+  "CREATE Unique INDEX [idx_id] On [" + TABLENAME + "] ([" + FIELD_ID + "] ) ;";	

	/**
	 * Returns null only when jobj is null. Missing numbers become 0 and most missing strings
	 * become empty strings, with one exception: a missing tag yields a single space.
	 */
	public static FocusTagInfo createTagInfoFromJSON(JSONObject jobj) {
		FocusTagInfo tagInfo = null;
		if (jobj == null) {
			return tagInfo;
		}

		tagInfo = new FocusTagInfo();
		tagInfo.setFocusTagName(jobj.optString("tag", " "));
		tagInfo.setFrontCoverUrl(jobj.optString("frontCoverUrl"));
		tagInfo.setContentTitle(jobj.optString("contentTitle"));
		tagInfo.setContent(jobj.optString("content"));
		// These explicit zero defaults match what optInt returns anyway when the key is missing or
		// not numeric.
		tagInfo.setSerialNo(jobj.optInt("serialNo", 0));
		tagInfo.setId(jobj.optInt("id", 0)); 
		tagInfo.setLastContentId(jobj.optInt("lastContentId", 0)); 
		tagInfo.setAvgColor(jobj.optString("avgColor"));
		tagInfo.setUpdateTime(jobj.optString("updateTime"));
		tagInfo.setCategoryId(jobj.optInt("categoryId", 0));
		tagInfo.setParentTag(jobj.optString("parentTag", ""));
		tagInfo.setType(jobj.optString("type", ""));
		tagInfo.setIncludeTags(jobj.optString("includeTags"));

		return tagInfo;
	}

	/**
	 * Takes a List, despite the parameter name. Returns null for null input and an empty list for
	 * an empty one. Null entries in the list are skipped, because createTagInfoFromJSON returns
	 * null for them.
	 */
	public static List<FocusTagInfo> parseJSONObjectToInfo(
			List<JSONObject> jsonArray) {
		List<FocusTagInfo> list = null;
		if (jsonArray == null) {
			return list;
		}
		list = new ArrayList<FocusTagInfo>();
		FocusTagInfo tagInfo = null;
		int size = jsonArray.size();
		for (int index = 0; index < size; index++) {
			tagInfo = createTagInfoFromJSON(jsonArray.get(index));
			if (tagInfo != null) {
				list.add(tagInfo);
			}
		}
		return list;
	}

	/**
	 * Unlike parseJSONObjectToInfo, this returns null both for a null array and for an empty one,
	 * so callers must null-check even a successful empty response. An element that is not a JSON
	 * object throws inside the loop, and the catch abandons the whole list: an array of five with
	 * one bad element returns null, not four tags.
	 */
	public static List<FocusTagInfo> parseJSONArrayToInfo(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}

		int tagsSize = jsonArray.length();
		try {
			if (tagsSize > 0) {
				List<FocusTagInfo> tags = new ArrayList<FocusTagInfo>();
				// Re-reads the length on each pass; tagsSize is used only for the empty check.
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);
					FocusTagInfo tag = createTagInfoFromJSON(jsonObject);
					tags.add(tag);
				}
				return tags;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void setFocusTagName(String focusTagName) {
		this.focusTagName = focusTagName;
	}

	public String getFocusTagName() {
		return focusTagName;
	}

	public void setFrontCoverUrl(String frontCoverUrl) {
		this.frontCoverUrl = frontCoverUrl;
	}

	public String getFrontCoverUrl() {
		return frontCoverUrl;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public int getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setLastContentId(int lastContentId) {
		this.lastContentId = lastContentId;
	}

	public int getLastContentId() {
		return lastContentId;
	}

	public void setAvgColor(String avgColor) {
		this.avgColor = avgColor;
	}

	public String getAvgColor() {
		return avgColor;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setParentTag(String parentTag) {
		this.parentTag = parentTag;
	}

	public String getParentTag() {
		return parentTag;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setIncludeTags(String includeTags) {
		this.includeTags = includeTags;
	}

	public String getIncludeTags() {
		return includeTags;
	}

}
