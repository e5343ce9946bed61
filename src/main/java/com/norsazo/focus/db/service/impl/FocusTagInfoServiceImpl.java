/*
 * Stores followed tags in the focus_tag table and reads them back per user. insert is an upsert
 * keyed on tag id: it loads the ids already present, then, inside one transaction, inserts unknown
 * ids and updates known ones. getMyFocus and getMyFocusByFocusId map rows back to FocusTagInfo
 * with identical column mappings, ordered by serialNo descending, and delete removes one tag for
 * one user. The two reads filter by Constant.USERID, while insert and delete take the user id as
 * an argument.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.service.FocusTagInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 关注标签实现接口
 * */
public class FocusTagInfoServiceImpl  implements FocusTagInfoService{

	private DBManager dbManager;
	
	
	/**
	 * Private, so every instance needs a DBManager.
	 */
	private FocusTagInfoServiceImpl(){
		
	}
	
	public FocusTagInfoServiceImpl(DBManager dbManager){
		this.dbManager = dbManager;
	}
	
	
	
	@Override
	public List<FocusTagInfo> getMyFocus() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(this.dbManager,false);
		// Filters on Constant.USERID rather than on a parameter, so it returns the tags of
		// whichever user that constant holds at call time. No limit is given, so every matching
		// row comes back, highest serialNo first.
		List<FocusTagInfo> tagList = st.queryForList(new SQLiteTemplate.RowMapper<FocusTagInfo>() {

			@Override
			public FocusTagInfo mapRow(Cursor cursor, int index) {
				FocusTagInfo tagInfo = new FocusTagInfo();
				tagInfo.setContentTitle(cursor.getString(cursor.getColumnIndex("title")));
				tagInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				tagInfo.setFocusTagName(cursor.getString(cursor.getColumnIndex("name")));
				tagInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				tagInfo.setFrontCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
				tagInfo.setSerialNo(cursor.getInt(cursor.getColumnIndex("serialNo")));
				tagInfo.setLastContentId(cursor.getInt(cursor.getColumnIndex("lastContentId")));
				tagInfo.setAvgColor(cursor.getString(cursor.getColumnIndex("avgColor")));
				tagInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
				tagInfo.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
				tagInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
				tagInfo.setParentTag(cursor.getString(cursor.getColumnIndex("parentTag")));
				tagInfo.setIncludeTags(cursor.getString(cursor.getColumnIndex("includeTags")));
				tagInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				
				
				return tagInfo;
			}
			
		}, "focus_tag", null, " userId = ? ", new String[]{String.valueOf(Constant.USERID)}, null, null, " serialNo desc ", null);
		
		return tagList;
	}

	@Override
	public void insert(int userId,List<FocusTagInfo> tagList) {
		// Locks on this instance, so concurrent insert calls on the same object run one after
		// another, and each sees the ids written by the previous one.
		synchronized(this){ //同步锁
			if(tagList != null && tagList.size()>0){
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					db = dbManager.openDatabase();
					// The id lookup reads every row of the table across all users, so the
					// insert-or-update choice below depends on id alone.
					String sql = " select id,name from focus_tag" ;
					Map<Integer,String> resultMap = new HashMap<Integer,String>();
					
					cursor = db.rawQuery(sql, new String[]{});
					while(cursor.moveToNext()){
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						String name = cursor.getString(cursor.getColumnIndex("name"));
						resultMap.put(id,name);
					}
					db.beginTransaction(); 
					for (FocusTagInfo focusTagInfo : tagList) {
						
						// Null entries and tags whose name is blank after trimming are skipped and
						// never written.
						if(focusTagInfo==null || focusTagInfo.getFocusTagName().trim().equals("")){
							continue;
						}
						// Overwrites the userId on the caller's object, so the passed list is
						// changed as a side effect.
						focusTagInfo.setUserId(userId);
						// Example: with stored ids {3, 7}, a tag with id 7 takes the update branch
						// and one with id 9 the insert branch.
						if(resultMap == null || resultMap.isEmpty() || !resultMap.containsKey(focusTagInfo.getId())){
							// 那么插入
							String insertSql = " insert into focus_tag (coverUrl,id,name,serialNo,title,content,userId,lastContentId,avgColor,categoryId,type,parentTag,includeTags,updateTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							db.execSQL(insertSql,new String[]{focusTagInfo.getFrontCoverUrl(),String.valueOf(focusTagInfo.getId()), focusTagInfo.getFocusTagName(), String.valueOf(focusTagInfo.getSerialNo()), focusTagInfo.getContentTitle(), focusTagInfo.getContent(), String.valueOf(focusTagInfo.getUserId()), String.valueOf(focusTagInfo.getLastContentId()), focusTagInfo.getAvgColor(),String.valueOf(focusTagInfo.getCategoryId()),focusTagInfo.getType(),focusTagInfo.getParentTag(),focusTagInfo.getIncludeTags(),focusTagInfo.getUpdateTime() }) ;
						} else {
							// 那么更新
							String upSql = " update focus_tag set coverUrl=?,name=?,serialNo=?,title=?,content=?,userId=?,lastContentId=?,avgColor=?,categoryId=?,type=?,parentTag=?,includeTags=?,updateTime=? where id=?";
							// The update matches on id only, so an existing row is rewritten
							// including its userId, whichever user it had before.
							db.execSQL(upSql, new String[]{focusTagInfo.getFrontCoverUrl(), focusTagInfo.getFocusTagName(), String.valueOf(focusTagInfo.getSerialNo()), focusTagInfo.getContentTitle(), focusTagInfo.getContent(), String.valueOf(focusTagInfo.getUserId()), String.valueOf(focusTagInfo.getLastContentId()), focusTagInfo.getAvgColor(),String.valueOf(focusTagInfo.getCategoryId()),focusTagInfo.getType(),focusTagInfo.getParentTag(),focusTagInfo.getIncludeTags(),focusTagInfo.getUpdateTime(), String.valueOf(focusTagInfo.getId()) }) ;
						}
					}
					// Marked successful only after every tag is written, so endTransaction then
					// commits the batch.
					db.setTransactionSuccessful();
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(db!=null){
						db.close();
					}
					if(cursor!=null){
						cursor.close();
					}
				}
			}
		}
	}

	@Override
	public List<FocusTagInfo> getMyFocusByFocusId(int focusId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(this.dbManager,false);
		// Uses the same mapping as getMyFocus, narrowed to one tag id for the current
		// Constant.USERID. The result is still a list and is empty when no row matches.
		List<FocusTagInfo> tagList = st.queryForList(new SQLiteTemplate.RowMapper<FocusTagInfo>() {

			@Override
			public FocusTagInfo mapRow(Cursor cursor, int index) {
				FocusTagInfo tagInfo = new FocusTagInfo();
				tagInfo.setContentTitle(cursor.getString(cursor.getColumnIndex("title")));
				tagInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				tagInfo.setFocusTagName(cursor.getString(cursor.getColumnIndex("name")));
				tagInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				tagInfo.setFrontCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
				tagInfo.setSerialNo(cursor.getInt(cursor.getColumnIndex("serialNo")));
				tagInfo.setLastContentId(cursor.getInt(cursor.getColumnIndex("lastContentId")));
				tagInfo.setAvgColor(cursor.getString(cursor.getColumnIndex("avgColor")));
				tagInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
				tagInfo.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
				tagInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
				tagInfo.setParentTag(cursor.getString(cursor.getColumnIndex("parentTag")));
				tagInfo.setIncludeTags(cursor.getString(cursor.getColumnIndex("includeTags")));
				tagInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				
				
				return tagInfo;
			}
			
		}, "focus_tag", null, " userId = ? and id=? ", new String[]{String.valueOf(Constant.USERID),String.valueOf(focusId)}, null, null, " serialNo desc ", null);
		return tagList;
	}

	@Override
	public void delete(int userId,int focusId) {
		SQLiteDatabase db = null;
		try {
			db = dbManager.openDatabase();
			db.beginTransaction(); 
			// Both ids are ints, so concatenating them yields plain numeric literals; for example,
			// userId 4 and focusId 12 delete where userId= 4 and id=12.
			String deleteSql = "delete from focus_tag where userId= " + userId + " and id="+focusId ;
			db.execSQL(deleteSql);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}

	
}
