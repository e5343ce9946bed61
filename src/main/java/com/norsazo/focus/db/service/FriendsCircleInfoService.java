package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.FriendsCircleContentInfo;

import java.util.List;

/**
 * FriendsCircleInfoService
 * 
 */
public interface FriendsCircleInfoService {

	/**
	 * 方法名：getCircleContentList <br/>
	 * 功能描述：获得朋友圈文章列表 <br/>
	 * 
	 * @param lastId
	 * @param pageSize
	 * @return List<FriendsCircleContentInfo>
	 */
	public List<FriendsCircleContentInfo> getCircleContentList(int lastId,
			int pageSize);

	/**
	 * 方法名：insertToDB <br/>
	 * 功能描述：将咨询列表插入到数据库 <br/>
	 * 
	 * @param contentList
	 */
	public void insertToDB(List<FriendsCircleContentInfo> contentList);
}
