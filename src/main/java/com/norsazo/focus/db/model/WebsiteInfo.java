/*
 * Describes a website entry and offers two JSON readers that expect different key sets.
 * getRegisterWebsite reads the registration-style keys. createWebsiteInfoFromJSON reads websiteId,
 * websiteName, websiteImg and focusId, and always sets position to 0. parseJSONOArrayToWebsite
 * uses only the second reader, so its entries never receive tags, categoryId or recommentType.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsiteInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int websiteId;
	private String websitename;
	private String websiteImg;
	private int focusId;
	private int position;
	private String tags;
	private int categoryId;
	private String recommentType;
	
	public void setWebsiteId(int websiteId){
		this.websiteId = websiteId;
	}
	
	public int getWebsiteId(){
		return websiteId;
	}
	
	public void setWebsitename(String websitename){
		this.websitename = websitename;
	}
	
	public String getWebsitename(){
		return websitename;
	}
	
	public void setWebsiteImg(String websiteImg){
		this.websiteImg = websiteImg;
	}

	public String getWebsiteImg(){
		return websiteImg;
	}
	
	public void setFocusId(int focusId){
		this.focusId = focusId;
	}
	
	public int getFocusId(){
		return focusId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
	
	/**
	 * get a WebsiteInfo from a json object with name, img, tags, webSiteId, categoryId and recommendType
	 */
	static public WebsiteInfo getRegisterWebsite(JSONObject json){
		if(json==null){
			return null;
		}
		WebsiteInfo info = new WebsiteInfo();
		info.setWebsitename(json.optString("name"));
		info.setWebsiteImg(json.optString("img"));
		info.setTags(json.optString("tags"));
		// The key here is webSiteId with a capital S, unlike the websiteId read by
		// createWebsiteInfoFromJSON. An object that uses the other spelling leaves websiteId at 0.
		info.setWebsiteId(json.optInt("webSiteId"));
		info.setCategoryId(json.optInt("categoryId"));
		info.setRecommentType(json.optString("recommendType"));
		
		return info;
	}
	/**
	 * create a WebsiteInfo object from JSON object
	 */
	public static WebsiteInfo createWebsiteInfoFromJSON(JSONObject jsonModel){	
		if(null == jsonModel){
			return null;
		}
		WebsiteInfo websiteInfo = new WebsiteInfo();
		websiteInfo.setWebsiteId(jsonModel.optInt("websiteId",0));
		websiteInfo.setWebsitename(jsonModel.optString("websiteName",""));
		websiteInfo.setWebsiteImg(jsonModel.optString("websiteImg",""));
		// position is never taken from the JSON; every object from this reader starts at 0.
		websiteInfo.setPosition(0);
		websiteInfo.setFocusId(jsonModel.optInt("focusId", 0));
		return websiteInfo;
	}
	
	/**
	 * A null array gives null. Each element that is a JSON object becomes one entry in input
	 * order; other elements throw inside getJSONObject and are printed and skipped.
	 */
	public static List<WebsiteInfo> parseJSONOArrayToWebsite(JSONArray array){
		if(null == array){
			return null;
		}
		List<WebsiteInfo> websiteList = new ArrayList<WebsiteInfo>();
		WebsiteInfo websiteInfo = new WebsiteInfo();
		JSONObject object;
		for(int i = 0;i<array.length();i++){
			try {
				object = array.getJSONObject(i);
				websiteInfo = WebsiteInfo.createWebsiteInfoFromJSON(object);
				if(null != websiteInfo){
					websiteList.add(websiteInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return websiteList;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getRecommentType() {
		return recommentType;
	}

	public void setRecommentType(String recommentType) {
		this.recommentType = recommentType;
	}
}
