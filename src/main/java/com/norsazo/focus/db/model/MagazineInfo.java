/*
 * Holds one magazine's id, content count, tags, name, description and last image as read from
 * server JSON. createMagazineInfoFromJSON maps a single object, and parseJSONArrayToList applies
 * it to each element of an array.
 */
package com.norsazo.focus.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int magazineId;
	/**
	 * 图文数量
	 */
	private int contentCount;
	
	private String tags;
	private String name;
	private String desc;
	private String lastImg;
	
	/**
	 * Missing keys give 0 or an empty string; only a null object yields null.
	 */
	public static MagazineInfo createMagazineInfoFromJSON(JSONObject object) {
		if (object == null)
			return null;
		
		MagazineInfo info = new MagazineInfo();
		info.setMagazineId(object.optInt("magazineId"));
		info.setContentCount(object.optInt("contentCount"));
		info.setTags(object.optString("tags"));
		info.setName(object.optString("name"));
		info.setDesc(object.optString("desc"));
		info.setLastImg(object.optString("lastImg"));
		return info;
	}
	public static List<MagazineInfo> parseJSONArrayToList(JSONArray array) {
		// A null array gives null, not an empty list.
		if (array == null)
			return null;
		
		List<MagazineInfo> list = new ArrayList<MagazineInfo>();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			// Each element is tried on its own, so an element that is not an object is skipped and
			// the remaining elements are still parsed.
			try {							 
				MagazineInfo info = createMagazineInfoFromJSON(array.getJSONObject(i));
				if (info != null)
					list.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	
	public void setMagazineId(int magazineId) {
		this.magazineId = magazineId;
	}
	public int getMagazineId() {
		return magazineId;
	}
	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}
	public int getContentCount() {
		return contentCount;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTags() {
		return tags;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}
	public void setLastImg(String lastImg) {
		this.lastImg = lastImg;
	}
	public String getLastImg() {
		return lastImg;
	}
	
	
}
