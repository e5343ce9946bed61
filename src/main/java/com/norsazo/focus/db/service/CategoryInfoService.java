package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.CategoryInfo;

import java.util.List;

/**
 * 描述：CategoryInfoService
 *
 */
public interface CategoryInfoService {

	/**
	 * 方法名：getCategory <br>
	 * 功能描述：获得关注分类信息 <br>
	 *
	 * @return List<CategoryInfo>
	 */
	public List<CategoryInfo> getCategory();

	/**
	 * 方法名：insert <br>
	 * 功能描述：将关注分类信息插入到数据库
	 *
	 * @param categoryList
	 */
	public void insert(List<CategoryInfo> categoryList);

}
