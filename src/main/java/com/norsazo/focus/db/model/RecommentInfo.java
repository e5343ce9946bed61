/*
 * Holds one recommended content item together with the SQLite text for the two tables that store
 * such items. createContentInfoFromJSON reads every property from a JSON object using the FIELD_
 * constants as keys, and parseJSONArrayToList applies it to each object in a JSON array. The
 * per-day table keeps a date, a time, a cover image and a newsIds string. The content table has
 * one column per property of this class. The four media lists stay as JSON arrays and are not
 * carried through Java serialization.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentInfo implements Serializable {
	
	/**
	 * Keeping this value fixed lets earlier serialized instances still be read after compatible
	 * changes; a different value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int newsId;
	private int contentId;
	private String title;
	private String content;
	private String websiteSource;
	private String category;
	private String color;
	private String focusColor;
	private String coverImg;
	
	private String fromUrl;
	private String updateTime;
	
	// JSONArray is not Serializable, so the lists are left out when the record is serialized.
	private transient JSONArray videoList;
	private transient JSONArray weiboList;
	private transient JSONArray picList;
	private transient JSONArray newsList;
	
	/**
	 * These flags are stored exactly as the JSON gives them, and as 0 when the key is absent, so
	 * any integer can appear here, not only 0 or 1.
	 */
	private int hasVideo;
	private int hasWeibo;
	private int hasNews;
	private int hasPic;
	private int hasMap;
	private int hasUpdate;
	
	/**
	 * Boxed, so they are null on a record built with the bare constructor.
	 * createContentInfoFromJSON always sets both, falling back to 0 when the key is missing or
	 * cannot be read as a number.
	 */
	private Double position_x;
	private Double position_y;
	private String position_desc;
	
	/**
	 * The qualified references to TABLENAME_DAY and FIELD_ID may appear before those declarations
	 * because they are compile-time constants, and their values are folded into this string. Only
	 * coverImg among this table's columns has a matching property here.
	 */
	public final static String CREATE_TABLE_DAY_SQL =
		" Create Table " + RecommentInfo.TABLENAME_DAY +
		"(" +
			"[" + RecommentInfo.FIELD_ID + "] integer PRIMARY KEY AUTOINCREMENT ," +
			"[recommentDate] varchar," +
			"[recommentTime] int," +
			"[coverImg] varchar," +
			"[newsIds] varchar" +
		");"
		;
	
	/**
	 * Column names are written out literally rather than taken from the FIELD_ constants.
	 * hasUpdate defaults to 0 when an insert omits it.
	 */
	public final static String CREATE_TABLE_CONTENT_SQL =
			"Create Table " + RecommentInfo.TABLENAME_CONTENT +
			"(" +
				"[" + RecommentInfo.FIELD_ID + "] integer PRIMARY KEY AUTOINCREMENT ," +
				"[newsId] int ," +
				"[contentId] int ," +
				"[title] varchar," +
				"[content] text," +
				"[websiteSource] varchar," +
				"[category] varchar," +
				"[color] varchar," +
				"[focusColor] varchar," +
				"[coverImg] varchar," +
				"[fromUrl] varchar," +
				"[updateTime] varchar," +
				
				"[hasVideo] int," +
				"[hasWeibo] int," +
				"[hasNews] int," +
				"[hasPic] int," +
				"[hasMap] int," +
				"[hasUpdate] int default 0," +
				
				"[videoList] String," +
				"[weiboList] String," +
				"[picList] String," +
				
				"[position_x] double," +
				"[position_y] double," +
				"[position_desc] varchar," +
				
				"[newsList] String " +
			");"
			;
	
	public static final String TABLENAME_DAY = "focus_recomment_day";
	/**
	 * Autoincremented primary-key column in both tables. No property of this class holds it, and
	 * createContentInfoFromJSON does not read it.
	 */
	public static final String FIELD_ID = "id";
	/**
	 * These constants are used as JSON keys by createContentInfoFromJSON, but
	 * CREATE_TABLE_CONTENT_SQL spells its columns out, so renaming a constant changes the key that
	 * is parsed and leaves the schema as it is.
	 */
	public static final String FIELD_NEWSID = "newsId";
	public static final String FIELD_CONTENTID = "contentId";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_WEBSITE_SOURCE = "websiteSource";
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_COLOR = "color";
	public static final String FIELD_FOCUS_COLOR = "focusColor";
	public static final String FIELD_COVER_IMG = "coverImg";
	public static final String FIELD_FROM_URL = "fromUrl";
	public static final String FIELD_UPDATE_TIME = "updateTime";
	
	public static final String FIELD_HAS_VIDEO = "hasVideo";
	public static final String FIELD_HAS_WEIBO = "hasWeibo";
	public static final String FIELD_HAS_NEWS = "hasNews";
	public static final String FIELD_HAS_PIC = "hasPic";
	public static final String FIELD_HAS_MAP = "hasMap";
	public static final String FIELD_HAS_UPDATE = "hasUpdate";
	
	public static final String FIELD_VIDEO_LIST = "videoList";
	public static final String FIELD_WEIBO_LIST = "weiboList";
	public static final String FIELD_PIC_LIST = "picList";
	
	public static final String FIELD_POSITION_X = "position_x";
	public static final String FIELD_POSITION_Y = "position_y";
	public static final String FIELD_POSITION_DESC = "position_desc";
	
	public static final String TABLENAME_CONTENT = "focus_recomment_content";
	public static final String FIELD_NEWS_LIST = "newsList";
	
	/**
	 * Returns null only for a null argument; otherwise every property is set. The opt accessors
	 * never throw on a missing key: strings become "", ints 0, arrays null and coordinates 0. For
	 * example, {"newsId":12,"title":"A"} yields newsId 12, title "A", contentId 0 and content "".
	 */
	public static RecommentInfo createContentInfoFromJSON(JSONObject json){
		if(null == json){
			return null;
		}
		RecommentInfo info = new RecommentInfo();
		info.setNewsId(json.optInt(FIELD_NEWSID));
		info.setContentId(json.optInt(FIELD_CONTENTID));
		info.setTitle(json.optString(FIELD_TITLE));
		info.setContent(json.optString(FIELD_CONTENT));
		info.setWebsiteSource(json.optString(FIELD_WEBSITE_SOURCE));
		info.setCategory(json.optString(FIELD_CATEGORY));
		info.setColor(json.optString(FIELD_COLOR));
		info.setFocusColor(json.optString(FIELD_FOCUS_COLOR));
		info.setCoverImg(json.optString(FIELD_COVER_IMG));
		
		info.setHasNews(json.optInt(FIELD_HAS_NEWS));
		info.setHasPic(json.optInt(FIELD_HAS_PIC));
		info.setHasVideo(json.optInt(FIELD_HAS_VIDEO));
		info.setHasWeibo(json.optInt(FIELD_HAS_WEIBO));
		
		info.setVideoList(json.optJSONArray(FIELD_VIDEO_LIST));
		info.setWeiboList(json.optJSONArray(FIELD_WEIBO_LIST));
		info.setPicList(json.optJSONArray(FIELD_PIC_LIST));
		info.setNewsList(json.optJSONArray(FIELD_NEWS_LIST));
		
		info.setFromUrl(json.optString(FIELD_FROM_URL));
		info.setUpdateTime(json.optString(FIELD_UPDATE_TIME));
		// The explicit 0 defaults for hasUpdate and hasMap equal what optInt returns without a
		// default.
		info.setHasUpdate(json.optInt(FIELD_HAS_UPDATE, 0));
		
		info.setHasMap(json.optInt(FIELD_HAS_MAP,0));
		info.setPosition_x(json.optDouble(FIELD_POSITION_X,0));
		info.setPosition_y(json.optDouble(FIELD_POSITION_Y,0));
		info.setPosition_desc(json.optString(FIELD_POSITION_DESC));
		
		return info;
	}
	
	/**
	 * A null array gives null and an empty array gives an empty list. An element that is not a
	 * JSON object makes getJSONObject throw; the exception is printed and the element skipped, so
	 * the result can be shorter than the input while keeping input order.
	 */
	public static List<RecommentInfo> parseJSONArrayToList(JSONArray array){
		if(null == array){
			return null;
		}
		List<RecommentInfo> list = new ArrayList<RecommentInfo>();
		int size = array.length();
		for(int i = 0;i<size;i++){
			try {
				JSONObject json = array.getJSONObject(i);
				RecommentInfo info = RecommentInfo.createContentInfoFromJSON(json);
				if(null != info){
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public void setNewsId(int newsId){
		this.newsId = newsId;
	}
	
	public int getNewsId(){
		return newsId;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public String getContent(){
		return content;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public String getCategory(){
		return category;
	}
	
	public void setColor(String color){
		this.color = color;
	}
	
	public String getColor(){
		return color;
	}
	
	public void setWeiboList(JSONArray weiboList){
		this.weiboList = weiboList;
	}
	
	public JSONArray getWeiboList(){
		return weiboList;
	}
	
	public void setPicList(JSONArray picList){
		this.picList = picList;
	}
	
	public JSONArray getPicList(){
		return picList;
	}
	
	public void setNewsList(JSONArray newsList){
		this.newsList = newsList;
	}
	
	public JSONArray getNewsList(){
		return newsList;
	}
	
	public void setVideoList(JSONArray videoList){
		this.videoList = videoList;
	}
	
	public JSONArray getVideoList(){
		return videoList;
	}
	
	public void setHasVideo(int hasVideo){
		this.hasVideo = hasVideo;
	}
	
	public int getHasVideo(){
		return hasVideo;
	}
	
	public void setHasWeibo(int hasWeibo){
		this.hasWeibo = hasWeibo;
	}
	
	public int getHasWeibo(){
		return hasWeibo;
	}
	
	public void setHasNews(int hasNews){
		this.hasNews = hasNews;
	}
	
	public int getHasNews(){
		return hasNews;
	}
	
	public void setHasPic(int hasPic){
		this.hasPic = hasPic;
	}
	
	public int getHasPic(){
		return hasPic;
	}
	
	public void setCoverImg(String coverImg){
		this.coverImg = coverImg;
	}
	
	public String getCoverImg(){
		return coverImg;
	}
	
	public void setFocusColor(String focusColor){
		this.focusColor = focusColor;
	}
	
	public String getFocusColor(){
		return focusColor;
	}
	
	public void setWebsiteSource(String websiteSource){
		this.websiteSource = websiteSource;
	}
	
	public String getWebsiteSource(){
		return websiteSource;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getContentId() {
		return contentId;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setHasUpdate(int hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public int getHasUpdate() {
		return hasUpdate;
	}

	public Double getPosition_x() {
		return position_x;
	}

	public void setPosition_x(Double position_x) {
		this.position_x = position_x;
	}

	public Double getPosition_y() {
		return position_y;
	}

	public void setPosition_y(Double position_y) {
		this.position_y = position_y;
	}

	public int getHasMap() {
		return hasMap;
	}

	public void setHasMap(int hasMap) {
		this.hasMap = hasMap;
	}

	public void setPosition_desc(String position_desc) {
		this.position_desc = position_desc;
	}

	public String getPosition_desc() {
		return position_desc;
	}
}
