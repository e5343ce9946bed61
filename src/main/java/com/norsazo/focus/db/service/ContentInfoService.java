package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.ContentInfo;

import java.util.List;

/**
 * ContentInfoService
 * 
 */
public interface ContentInfoService {

	/**
	 * 方法名：getContentListByTag <br/>
	 * 功能描述：按标签获得文章列表 <br/>
	 * 
	 * @param pageId
	 * @param tag
	 * @param length
	 * @param startTime
	 * @param endTime
	 * @return List<ContentInfo>
	 */
	public List<ContentInfo> getContentListByTag(int pageId, String tag,
			int length, String startTime, String endTime);

	/**
	 * 方法名：insertToDB <br/>
	 * 功能描述：将咨询列表插入到数据库 <br/>
	 * 
	 * @param tag
	 * @param contentList
	 */
	public void insertToDB(String tag, List<ContentInfo> contentList);

	/**
	 * 方法名：inserToShare <br/>
	 * 功能描述：将分享文章信息插入到数据库 <br/>
	 * 
	 * @param shareInfos
	 */
	public void inserToShare(List<ContentInfo> shareInfos);

	/**
	 * 方法名：getContentListByIds <br/>
	 * 功能描述：通过contentId获得文章列表<br/>
	 * 
	 * @param contentIdList
	 * @return List<ContentInfo>
	 */
	public List<ContentInfo> getContentListByIds(List<Integer> contentIdList);

	/**
	 * 方法名：getShareContent <br/>
	 * 功能描述：获得分享文章信息 <br/>
	 * 
	 * @param userId
	 * @param contentId
	 * @return ContentInfo
	 */
	public ContentInfo getShareContent(int userId, int contentId);

	/**
	 * 方法名：updateReadStatus <br/>
	 * 功能描述：将指定contentId设置为已读<br/>
	 * 
	 * @param contentId
	 */
	public void updateReadStatus(int contentId);

}
