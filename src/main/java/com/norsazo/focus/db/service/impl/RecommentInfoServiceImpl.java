/*
 * Stores recommended news entries in focus_recomment_content and per-day recommendation records in
 * focus_recomment_day, using the DBManager given at construction. Reads go through SQLiteTemplate
 * with anonymous RowMapper classes that turn each cursor row into a RecommentInfo or a JSONObject.
 * Writes open the database directly, first query which keys already exist, then update or insert
 * inside one transaction. insertToDB compares each stored updateTime with the incoming one to set
 * the hasUpdate column that getNewsListByIds reads back. Write methods catch and print every
 * exception, so a failed write is never marked successful and its transaction is rolled back when
 * it ends.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.db.service.RecommentInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentInfoServiceImpl implements RecommentInfoService{

	/**
	 * Shared by every method; each write method opens its own database handle from it and closes
	 * that handle before returning.
	 */
	private DBManager dbManager;
	
	public RecommentInfoServiceImpl(DBManager dbManager){
		this.dbManager = dbManager;
	}
	
	@Override
	public List<RecommentInfo> getNewsListByIds(List<Integer> newsIds, List<Integer> contentIds){
		
		// The ids are joined with ',' by joinForStr and concatenated straight into the selection
		// text rather than bound as arguments.
		String queryStr = "newsId in (" + StringUtils.joinForStr(newsIds, ',') + ") ";
		// A single newsId of 0 switches the lookup to contentId. For example, newsIds [0] with
		// contentIds [12, 15] selects rows whose contentId is 12 or 15. With null contentIds the
		// query stays "newsId in (0)".
		if(newsIds.size() == 1 && newsIds.get(0) == 0 && contentIds != null){
			queryStr = "contentId in (" + StringUtils.joinForStr(contentIds, ',') + ") ";
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		
		// The table name, the built selection and " id desc " are passed to the template, so rows
		// come back ordered by descending id.
		return st.queryForList(new SQLiteTemplate.RowMapper<RecommentInfo>(){

			@Override
			public RecommentInfo mapRow(Cursor cursor, int index) {
				RecommentInfo recommentInfo = new RecommentInfo();
				// Any exception while filling the object is printed and the partly filled object
				// is still returned. Fields after the failing column keep their defaults.
				try{
					recommentInfo.setNewsId(cursor.getInt(cursor.getColumnIndex("newsId")));
					recommentInfo.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
					recommentInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					recommentInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
					recommentInfo.setWebsiteSource(cursor.getString(cursor.getColumnIndex("websiteSource")));
					recommentInfo.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					recommentInfo.setColor(cursor.getString(cursor.getColumnIndex("color")));
					recommentInfo.setFocusColor(cursor.getString(cursor.getColumnIndex("focusColor")));
					recommentInfo.setCoverImg(cursor.getString(cursor.getColumnIndex("coverImg")));
					recommentInfo.setHasNews(cursor.getInt(cursor.getColumnIndex("hasNews")));
					recommentInfo.setHasPic(cursor.getInt(cursor.getColumnIndex("hasPic")));
					recommentInfo.setHasVideo(cursor.getInt(cursor.getColumnIndex("hasVideo")));
					recommentInfo.setHasWeibo(cursor.getInt(cursor.getColumnIndex("hasWeibo")));
					// A NULL list column becomes an empty JSONArray. Stored text is parsed, and
					// text that is not valid JSON throws a JSONException into the catch below,
					// which stops the remaining fields being set.
					recommentInfo.setNewsList(cursor.getString(cursor.getColumnIndex("newsList")) == null ? new JSONArray() : new JSONArray(cursor.getString(cursor.getColumnIndex("newsList"))));
					recommentInfo.setWeiboList(cursor.getString(cursor.getColumnIndex("weiboList")) == null ? new JSONArray() : new JSONArray(cursor.getString(cursor.getColumnIndex("weiboList"))));
					recommentInfo.setPicList(cursor.getString(cursor.getColumnIndex("picList")) == null ? new JSONArray() : new JSONArray(cursor.getString(cursor.getColumnIndex("picList"))));
					recommentInfo.setVideoList(cursor.getString(cursor.getColumnIndex("videoList")) == null ? new JSONArray() : new JSONArray(cursor.getString(cursor.getColumnIndex("videoList"))));
					recommentInfo.setFromUrl(cursor.getString(cursor.getColumnIndex("fromUrl")));
					recommentInfo.setHasUpdate(cursor.getInt(cursor.getColumnIndex("hasUpdate")));
					recommentInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
					recommentInfo.setPosition_x(cursor.getDouble(cursor.getColumnIndex("position_x")));
					recommentInfo.setPosition_y(cursor.getDouble(cursor.getColumnIndex("position_y")));
					recommentInfo.setPosition_desc(cursor.getString(cursor.getColumnIndex("position_desc")));
					recommentInfo.setHasMap(cursor.getInt(cursor.getColumnIndex("hasMap")));
				}catch(Exception e){e.printStackTrace();}
				
				return recommentInfo;
			}
		}, "focus_recomment_content", null, " "+queryStr, null, null, null, " id desc ", null);
	}

	@Override
	public void insertToDB(List<RecommentInfo> list,boolean isContent) {
		
		// A null or empty list returns before the database is opened.
		if (list == null || list.size() <= 0)
			return;
		// Every newsId is collected here, including items later skipped for a non-positive
		// contentId.
		List<Integer> idList = new ArrayList<Integer>();
		for (RecommentInfo info : list) {
			idList.add(info.getNewsId());
		}
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// One query loads the existing newsId to updateTime pairs, so each item then needs
			// only a map lookup instead of its own query.
			String querySql = " select newsId,updateTime from focus_recomment_content where newsId in (" + StringUtils.joinForStr(idList, ',') + ")" ;
			database = dbManager.openDatabase();
			Map<Integer,String> resultMap = new HashMap<Integer, String>();
			
			// The lookup runs before beginTransaction, so an exception here reaches the finally
			// block with no transaction open.
			cursor = database.rawQuery(querySql, new String[] {});
			while(cursor.moveToNext()){
				resultMap.put(cursor.getInt(cursor.getColumnIndex("newsId")), cursor.getString(cursor.getColumnIndex("updateTime")));
			}
			database.beginTransaction();
			// Walks the list from last to first, so the first element is written last.
			for(int i = list.size() ; i > 0; i--){

				RecommentInfo info = list.get(i-1);
				
				// Items without a positive contentId are neither updated nor inserted.
				if(info.getContentId() <=0)
					continue;
				
				// A newsId already in the table is updated, otherwise it is inserted. resultMap is
				// not changed after an insert, so a newsId that appears twice in the list but is
				// absent from the table reaches the insert branch twice.
				if(resultMap != null && !resultMap.isEmpty() && resultMap.containsKey(info.getNewsId())){
					
					String oldUpdateTime = resultMap.get(info.getNewsId());
					// The flag is 0 when the stored and incoming updateTime strings match, and
					// TextUtils.equals also treats two nulls as a match. For example, a stored
					// "10:00" against an incoming "10:30" gives 1.
					int hasUpdate = TextUtils.equals(oldUpdateTime, info.getUpdateTime()) ? 0 : 1;
					
					String sql ;
					
					// isContent=true rewrites content, cover image, all four lists, fromUrl and
					// position. false updates only title, category, color, the has* flags,
					// updateTime and hasUpdate. Neither branch changes contentId, websiteSource or
					// focusColor.
					if(isContent){
						sql = "update focus_recomment_content set title = ? , content = ? , category = ? , color = ?,coverImg=?,hasVideo=?,hasWeibo=?,hasNews=?,hasPic=?,videoList=?,weiboList=?,picList = ?,newsList =?, updateTime =?, hasUpdate =?, fromUrl =?, hasMap =?,position_x =?,position_y =?,position_desc =?where newsId = ? ";
						database.execSQL(sql,new Object[]{
								 info.getTitle() , 
								 info.getContent() , 
								 info.getCategory() , 
								 info.getColor(),
								 info.getCoverImg(),
								 info.getHasVideo(),
								 info.getHasWeibo(),
								 info.getHasNews(),
								 info.getHasPic(),
								 info.getVideoList(),
								 info.getWeiboList(),
								 info.getPicList(),
								 info.getNewsList(),
								 info.getUpdateTime(),
								 hasUpdate,
								 info.getFromUrl(),
								 info.getHasMap(),
								 info.getPosition_x(),
								 info.getPosition_y(),
								 info.getPosition_desc(),
								 info.getNewsId()});
					}else{
						sql = "update focus_recomment_content set title = ? , category = ? , color = ?,hasVideo=?,hasWeibo=?,hasNews=?,hasPic=?, hasMap=?, updateTime=?, hasUpdate=? where newsId = ? ";
						database.execSQL(sql,new Object[]{
								info.getTitle() , 
								info.getCategory() , 
								info.getColor(),
								info.getHasVideo(),
								info.getHasWeibo(),
								info.getHasNews(),
								info.getHasPic(),
								info.getHasMap(),
								info.getUpdateTime(),
								hasUpdate,
								info.getNewsId()});
					}
					
				}else{
					// The insert does not list hasUpdate, so a new row gets that column's default
					// value.
					String sql = " insert into focus_recomment_content( "
							+ "newsId , contentId , title , content , websiteSource , category , color,focusColor,coverImg,hasVideo,hasWeibo,hasNews,hasPic,videoList,weiboList,picList,newsList, fromUrl, updateTime, hasMap, position_x, position_y, position_desc ) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
					database.execSQL(sql,new Object[]{info.getNewsId(),info.getContentId(),
							info.getTitle(), 
							info.getContent(),
							info.getWebsiteSource(),
							info.getCategory(),
							info.getColor(),
							info.getFocusColor(),
							info.getCoverImg(),
							info.getHasVideo(),
							info.getHasWeibo(),
							info.getHasNews(),
							info.getHasPic(),
							info.getVideoList(),
							info.getWeiboList(),
							info.getPicList(),
							info.getNewsList(),
							info.getFromUrl(),
							info.getUpdateTime(),
							info.getHasMap(),
							info.getPosition_x(),
							info.getPosition_y(),
							info.getPosition_desc()});
				}
				
			}
			// Reached only when every item was written. Any exception skips this call, and
			// endTransaction in the finally block then rolls back the whole batch.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// inTransaction guards the case where the failure happened before beginTransaction.
			// The database is closed on every path, and the cursor is closed after it.
			if (database != null) {
				if (database.inTransaction())
					database.endTransaction();
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	
	@Override
	public void inserToDay(String date,int time,String coverImg,String newsIds){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbManager.openDatabase();
			String querySql = " select recommentDate,recommentTime from focus_recomment_day where recommentDate = ? and recommentTime = ?" ;
			// The map is only tested for emptiness. Its key and value merely record that a
			// matching row was found.
			Map<Integer,String> resultMap = new HashMap<Integer, String>();
			
			// Both date and time are bound as strings. A null date becomes the text "null" here.
			cursor = database.rawQuery(querySql, new String[] {String.valueOf(date), String.valueOf(time)});
			while(cursor.moveToNext()){
				resultMap.put(cursor.getInt(cursor.getColumnIndex("recommentTime")), cursor.getString(cursor.getColumnIndex("recommentDate")));
			}
			database.beginTransaction();
			String sql;
			Object[] args;
			// The update rewrites date and time with the same values they are matched on, so in
			// effect only coverImg and newsIds change.
			if(resultMap != null && !resultMap.isEmpty() ){
				sql =  " update focus_recomment_day set recommentDate=?,recommentTime=?,coverImg=?,newsIds=? where recommentDate=? and recommentTime=?";
				args = new Object[]{date,time,coverImg,newsIds,date,time};
			}else{
				sql = " insert into focus_recomment_day(recommentDate,recommentTime,coverImg,newsIds) values(?,?,?,?)";	
				args = new Object[]{date,time,coverImg,newsIds};
			}
			database.execSQL(sql, args);
			database.setTransactionSuccessful();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (database != null) {
				if (database.inTransaction())
					database.endTransaction();
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public JSONObject getDayInfo(String date, int time) {
		
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		
		// Both values are bound as strings. Concatenating a null date with "" yields the text
		// "null".
		String sql = " select recommentDate,recommentTime,coverImg,newsIds from focus_recomment_day where recommentDate = ? and recommentTime = ? ";
		
		return st.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>(){

			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject dayInfo = new JSONObject();
				try {
					dayInfo.put("date", cursor.getString(cursor.getColumnIndex("recommentDate")));
					dayInfo.put("time", cursor.getInt(cursor.getColumnIndex("recommentTime")));
					dayInfo.put("coverImg", cursor.getString(cursor.getColumnIndex("coverImg")));
					dayInfo.put("newsIds", cursor.getString(cursor.getColumnIndex("newsIds")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return dayInfo;
			}
			
		}, sql, new String[]{""+date,""+time});
	}

	@Override
	public JSONObject getLastDayInfo() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		// Sorting by id descending with limit 1 picks the row with the largest id.
		String sql = " select recommentDate,recommentTime,coverImg,newsIds from focus_recomment_day order by id desc limit 1";
		return st.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>(){

			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				
				JSONObject dayInfo = new JSONObject();
				try {
					dayInfo.put("date", cursor.getString(cursor.getColumnIndex("recommentDate")));
					dayInfo.put("time", cursor.getInt(cursor.getColumnIndex("recommentTime")));
					dayInfo.put("coverImg", cursor.getString(cursor.getColumnIndex("coverImg")));
					dayInfo.put("newsIds", cursor.getString(cursor.getColumnIndex("newsIds")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return dayInfo;
			}
			
		}, sql, new String[]{});
	}

}
