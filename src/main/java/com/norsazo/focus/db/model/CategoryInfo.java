/*
 * Describes a news category: the focus_category table and column names, its creation SQL, and the
 * conversion of server JSON objects and arrays into CategoryInfo objects.
 */
package com.norsazo.focus.db.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类信息模型类。
 * 
 */
public class CategoryInfo {
	public static final String TABLENAME = "focus_category";
	public static final String FIELD_CATEGORYID = "categoryId";
	public static final String FIELD_CATEGORYNAME = "categoryName";
	public static final String FIELD_CATEGORYIMG = "categoryImg";

	/**
	 * Besides the table, the string adds an index on categoryId and a unique index on
	 * categoryName, so two rows with the same name cannot both be stored.
	 */
	public static final String CREATE_TABLE_SQL = "Create  TABLE " + TABLENAME
			+ "([" + FIELD_CATEGORYID + "] integer PRIMARY KEY ," 
			+ "[" + FIELD_CATEGORYNAME + "] varchar," + "[" + FIELD_CATEGORYIMG + "] varchar );" 
			+ "CREATE  INDEX [idx_" + FIELD_CATEGORYID + "] On [" +TABLENAME + "] ([" + FIELD_CATEGORYID + "] ) ;"
			+ "CREATE Unique INDEX [idx_" + FIELD_CATEGORYNAME + "] On [" +TABLENAME + "] ([" + FIELD_CATEGORYNAME + "] ) ;";
	// 分类id
	private int categoryId;
	// 分类名称
	private String categoryName;
	// 分类图片
	private String categoryImg;
	// 分类类型，默认是0
	private int type = 0;
	// 是否有关注，有的话是关注ID，否则是0
	private int focusId = 0 ;
	
	/*----------------------------------以下是方法定义--------------------------------------------*/
	/**
	 * 将JSONObject转为分类
	 */
	public static CategoryInfo createCategoryInfoFromJSON(JSONObject json) {
		// Missing keys fall back to id 0 and an empty name and image; type and focusId are not
		// read from JSON and stay 0.
		CategoryInfo info = null;
		if (json == null) {
			return null;
		} else {
			info = new CategoryInfo();
			info.setCategoryId(json.optInt(FIELD_CATEGORYID, 0));
			info.setCategoryName(json.optString(FIELD_CATEGORYNAME, ""));
			info.setCategoryImg(json.optString(FIELD_CATEGORYIMG, ""));
		}
		return info;
	}

	/**
	 * 将JSONArray转为分类集合
	 */
	public static List<CategoryInfo> parseJSONOArrayToCategory(JSONArray json) {
		// A null array gives null rather than an empty list, and an empty array gives an empty
		// list. Entries that are not objects throw, are printed and skipped, and the rest keep
		// their order.
		if (json == null) {
			return null;
		} else {
			List<CategoryInfo> infos = new ArrayList<CategoryInfo>();
			for (int i = 0; i < json.length(); i++) {
				CategoryInfo info = new CategoryInfo();
				try {
					JSONObject obj = json.getJSONObject(i);
					info = CategoryInfo.createCategoryInfoFromJSON(obj);
					if (info != null) {
						infos.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return infos;
		}
	}

	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public int getFocusId() {
		return focusId;
	}

	public void setFocusId(int focusId) {
		this.focusId = focusId;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	public void setCategoryImg(String categoryImg) {
		this.categoryImg = categoryImg;
	}

	public String getCategoryImg() {
		return this.categoryImg;
	}
}
