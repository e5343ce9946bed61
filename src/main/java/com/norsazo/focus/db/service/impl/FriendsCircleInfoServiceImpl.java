/*
 * Caches friends-circle comment entries in focus_friends_circle_content. getCircleContentList
 * returns one page of rows sorted by id descending. insertToDB upserts a batch keyed on commentId:
 * it first looks up which commentIds already exist, then updates those and inserts the rest inside
 * one transaction. commentTime is written with TimeUtils.dateToString and read with
 * TimeUtils.stringToDate, so those two formats must stay matched.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.db.model.FriendsCircleContentInfo;
import com.norsazo.focus.db.service.FriendsCircleInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsCircleInfoServiceImpl implements FriendsCircleInfoService{
	
	private DBManager dbManager;
	
	public FriendsCircleInfoServiceImpl(DBManager dbManager ){
		this.dbManager = dbManager ;
	}



	@Override
	public List<FriendsCircleContentInfo> getCircleContentList(int lastId,int pageSize) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(this.dbManager,false);
		// The last argument joins lastId and pageSize with a comma, so lastId 20 and pageSize 10
		// give " 20,10 ". In SQLite's LIMIT a,b form, the first number is an offset and the second
		// a row count.
		return st.queryForList(new SQLiteTemplate.RowMapper<FriendsCircleContentInfo>() {
			@Override
			public FriendsCircleContentInfo mapRow(Cursor cursor, int index) {
				FriendsCircleContentInfo friendsCircleContentInfo = new FriendsCircleContentInfo();
				friendsCircleContentInfo.setSenderId(cursor.getInt(cursor.getColumnIndex("senderId")));
				friendsCircleContentInfo.setSenderHead(cursor.getString(cursor.getColumnIndex("senderHead")));
				friendsCircleContentInfo.setSenderName(cursor.getString(cursor.getColumnIndex("senderName")));
				friendsCircleContentInfo.setCommentContent(cursor.getString(cursor.getColumnIndex("commentContent")));
				friendsCircleContentInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
				friendsCircleContentInfo.setCommentTime(TimeUtils.stringToDate(cursor.getString(cursor.getColumnIndex("commentTime"))));
				friendsCircleContentInfo.setCommentId(cursor.getInt(cursor.getColumnIndex("commentId")));
				friendsCircleContentInfo.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
				friendsCircleContentInfo.setReadLaterStatus(cursor.getInt(cursor.getColumnIndex("readLaterStatus")));
				return friendsCircleContentInfo;
			}
		}, "focus_friends_circle_content", null, null , null , null, null, " id desc ", " " + lastId + "," + pageSize + " ");
	}
	
	
	@Override
	public void insertToDB(List<FriendsCircleContentInfo> friendsContent) {
		// A null or empty list does nothing, which also keeps the IN clause below from being
		// empty.
		if(friendsContent!=null && friendsContent.size()>0){
			
			List<Integer> commentIds = new ArrayList<Integer>();
			for (FriendsCircleContentInfo friendsCircleContentInfo : friendsContent) {
				commentIds.add(friendsCircleContentInfo.getCommentId());
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try{
				// The commentIds go through StringUtils.joinForStr with ',' to build the IN list,
				// so one query finds which comments are already stored.
				String sql = " select commentId,commentTime from focus_friends_circle_content where commentId in (" + StringUtils.joinForStr(commentIds, ',') +")";
				db = this.dbManager.openDatabase();
				//新建一个map，这个map是评论的id,以及评论的时间
				Map<Integer,String> resultMap = new HashMap<Integer,String>();
				// Only the keys are used below: a commentId present in this map is updated rather
				// than inserted.
				cursor = db.rawQuery(sql, new String[]{});
				while(cursor.moveToNext()){
					int commentId = cursor.getInt(cursor.getColumnIndex("commentId"));
					String commentTime = cursor.getString(cursor.getColumnIndex("commentTime"));
					resultMap.put(commentId, commentTime);
				}
				db.beginTransaction(); 
				// Walks the list from last to first, so new rows are inserted in reverse list
				// order. The insert sets no id, so if id grows with each insert, the first list
				// element gets the highest id and comes first in getCircleContentList.
				for(int i=friendsContent.size() ; i >0 ; i--){
					FriendsCircleContentInfo friendsCircleContentInfo = friendsContent.get(i-1);
					if(resultMap.isEmpty() || resultMap == null || !resultMap.containsKey(friendsCircleContentInfo.getCommentId())){
						//如果没有执行更新操作，那么可以直接执行插入操作就完事了
						String insertSql = " insert into focus_friends_circle_content( senderId , senderHead , senderName , commentContent ,commentCount ,commentTime ,commentId ,contentId ,readLaterStatus ) values(?,?,?,?,?,?,?,?,?) " ;
						db.execSQL(insertSql,new Object[]{friendsCircleContentInfo.getSenderId(),friendsCircleContentInfo.getSenderHead(),friendsCircleContentInfo.getSenderName(),friendsCircleContentInfo.getCommentContent(),friendsCircleContentInfo.getCommentCount(),TimeUtils.dateToString(friendsCircleContentInfo.getCommentTime()),friendsCircleContentInfo.getCommentId(),friendsCircleContentInfo.getContentId(),friendsCircleContentInfo.isReadLaterStatus()});
					}else{
						//否则就要更新
						String updSql = "update focus_friends_circle_content set senderId = ? , senderHead = ? , senderName = ? , commentContent=?,commentCount=?,commentTime=?,contentId=?,readLaterStatus=?where commentId = ? " ;
						// Matches on commentId and rewrites every other column, so a comment seen
						// again keeps one row holding its newest values.
						db.execSQL(updSql, new Object[]{friendsCircleContentInfo.getSenderId(),friendsCircleContentInfo.getSenderHead(),friendsCircleContentInfo.getSenderName(),friendsCircleContentInfo.getCommentContent(),friendsCircleContentInfo.getCommentCount(),TimeUtils.dateToString(friendsCircleContentInfo.getCommentTime()),friendsCircleContentInfo.getContentId(),friendsCircleContentInfo.isReadLaterStatus(),friendsCircleContentInfo.getCommentId()}) ;
					}
				}
				
				// Reached only if every statement succeeded; otherwise endTransaction in finally
				// rolls back the whole batch, and the inTransaction check covers failures before
				// beginTransaction.
				db.setTransactionSuccessful();
				
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db!=null){
					if(db.inTransaction())
						db.endTransaction();
					db.close();
				}
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		
	}

	
	
}
