/*
 * Reads and writes the focus_dynamic table of recent activity entries through a DBManager.
 * getDynamic pages backwards in time with SQLiteTemplate and maps each cursor row to a
 * DynamicInfo. insert writes a whole batch with REPLACE in one transaction, so the two methods
 * share only the table and its column names.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.db.service.DynamicInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 最近动态信息业务逻辑层接口
 * */
public class DynamicInfoServiceImpl implements DynamicInfoService{
	
	/**
	 * Source of every database connection here; set once by the public constructor.
	 */
	private DBManager dbManager;
	
	/**
	 * Private, so every instance must be built with a DBManager.
	 */
	private DynamicInfoServiceImpl(){
		
	}
	
	public DynamicInfoServiceImpl(DBManager dbManager ){
		this.dbManager = dbManager ;
	}

	

	@Override
	public List<DynamicInfo> getDynamic(String lastTime,int count) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(this.dbManager,false);
		// An empty lastTime applies no filter; otherwise only rows with dynamicTime before it are
		// returned. Rows come newest first, capped at count, so an empty lastTime with count 20
		// gives the 20 newest rows. lastTime must not be null, since equals is called on it.
		return st.queryForList(new SQLiteTemplate.RowMapper<DynamicInfo>() {

			@Override
			public DynamicInfo mapRow(Cursor cursor, int index) {
				DynamicInfo dynamicInfo = new DynamicInfo() ;
				dynamicInfo.setId(cursor.getInt(cursor.getColumnIndex("id"))); 
				dynamicInfo.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId"))); 
				dynamicInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId"))); 
				dynamicInfo.setType(cursor.getInt(cursor.getColumnIndex("type"))); 
				dynamicInfo.setDynamicTime(cursor.getString(cursor.getColumnIndex("dynamicTime"))); 
				dynamicInfo.setGroupName(cursor.getString(cursor.getColumnIndex("groupName"))); 
				dynamicInfo.setGroupUserName(cursor.getString(cursor.getColumnIndex("groupUserName"))); 
				dynamicInfo.setGroupUserCount(cursor.getInt(cursor.getColumnIndex("groupUserCount"))); 
				dynamicInfo.setUserHead(cursor.getString(cursor.getColumnIndex("userHead"))); 
				dynamicInfo.setUserName(cursor.getString(cursor.getColumnIndex("userName"))); 
				dynamicInfo.setHisFriendsCount(cursor.getInt(cursor.getColumnIndex("hisFriendsCount"))); 
				dynamicInfo.setMyFriendsCount(cursor.getInt(cursor.getColumnIndex("myFriendsCount"))); 
				// Both JSON columns share one try, so if myFriends fails to parse, pics is left
				// unset too, and the entry is still returned with the fields set so far.
				try {
					dynamicInfo.setMyFriends(new JSONArray(cursor.getString(cursor.getColumnIndex("myFriends")) ));
					dynamicInfo.setPics(new JSONArray(cursor.getString(cursor.getColumnIndex("pics"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return dynamicInfo ;
			}
			
		}, "focus_dynamic", null, lastTime.equals("") ? null : " dynamicTime < ? " , lastTime.equals("") ? null : new String[]{lastTime}, null, null, " dynamicTime desc "  , count + " ");
	}

	@Override
	public void insert(List<DynamicInfo> dynamicList) {
		// A null or empty list does nothing and opens no database.
		if(dynamicList != null && dynamicList.size()>0){
			SQLiteDatabase db = null;
			try {
				db = dbManager.openDatabase();
				// The whole batch is one transaction: any exception skips
				// setTransactionSuccessful, so endTransaction in finally rolls every row back.
				db.beginTransaction();
				for(DynamicInfo dynamicInfo : dynamicList){
					// id,groupId,userId,type,dynamicTime,groupName,groupUserName,groupUserCount,userHead,userName,hisFriendsCount,myFriendsCount,myFriends,pics
					String insertSql = " replace into focus_dynamic (id,groupId,userId,type,dynamicTime,groupName,groupUserName,groupUserCount,userHead,userName,hisFriendsCount,myFriendsCount,myFriends,pics) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
					// REPLACE overwrites a row that collides on a primary or unique key instead of
					// failing; numbers are bound as strings and the JSON lists as their string
					// forms.
					db.execSQL(insertSql, new String[]{ String.valueOf(dynamicInfo.getId()),String.valueOf(dynamicInfo.getGroupId()),String.valueOf(dynamicInfo.getUserId()),String.valueOf(dynamicInfo.getType()),dynamicInfo.getDynamicTime(),dynamicInfo.getGroupName(),dynamicInfo.getGroupUserName(),String.valueOf(dynamicInfo.getGroupUserCount()),dynamicInfo.getUserHead(),dynamicInfo.getUserName(),String.valueOf(dynamicInfo.getHisFriendsCount()),String.valueOf(dynamicInfo.getMyFriendsCount()),dynamicInfo.getMyFriendsStr(),dynamicInfo.getPicsStr() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db!=null){
					// The inTransaction check covers failures that happen before beginTransaction.
					if(db.inTransaction())
						db.endTransaction();
					db.close();
				}
			}
		}
	}
	
}
