package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.DynamicInfo;

import java.util.List;

/**
 * 描述：DynamicInfoService
 * 
 */
public interface DynamicInfoService {

	/**
	 * 方法名：getDynamic <br/>
	 * 功能描述：获得动态信息 <br/>
	 */
	public List<DynamicInfo> getDynamic(String lastTime, int count);

	/**
	 * 方法名：insert <br/>
	 * 功能描述：将动态信息插入到数据库
	 * 
	 * @param dynamicList
	 */
	public void insert(List<DynamicInfo> dynamicList);
}
