package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.RecommentInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 描述：RecommentInfoService
 * 
 */
public interface RecommentInfoService {
	/**
	 * 方法名：getNewsListByIds <br/>
	 * 功能描述：通过newsId获得推荐列表<br/>
	 * 
	 * @param newsIdList
	 * @return List<RecommentInfo>
	 */
	public List<RecommentInfo> getNewsListByIds(List<Integer> newsIdList,
			List<Integer> recomContentIdList);

	/**
	 * 方法名：getDayInfo <br/>
	 * 功能描述：获得当天的文摘题目、图片和内容 <br/>
	 * 
	 * @param date
	 * @return JSONObject
	 */
	public JSONObject getDayInfo(String date, int time);

	/**
	 * 方法名：getLastDayInfo <br/>
	 * 功能描述：获得最新的文摘题目、图片和内容 <br/>
	 * 
	 * @return JSONObject
	 */
	public JSONObject getLastDayInfo();

	/**
	 * 方法名：inserToDay <br/>
	 * 功能描述：将文摘日推荐信息插入到数据库 <br/>
	 * 
	 * @param date
	 * @param time
	 * @param coverImg
	 * @param newsIds
	 */
	public void inserToDay(String date, int time, String coverImg, String newsIds);

	/**
	 * 方法名：insertToDB <br/>
	 * 功能描述：将推荐列表插入到数据库 <br/>
	 * 
	 * @param recomments
	 */
	public void insertToDB(List<RecommentInfo> recomments, boolean isContent);

}
