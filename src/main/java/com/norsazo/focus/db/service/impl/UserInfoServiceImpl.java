/*
 * Reads and writes user rows in the focus_user table through a DBManager given at construction.
 * The private no-argument constructor means outside code must supply that DBManager.
 * getUserInfoByIds maps matching rows to UserInfo objects through SQLiteTemplate. insert writes a
 * list of users with one "replace into" per user inside a single transaction.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.service.UserInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.utils.StringUtils;

import java.util.List;

public class UserInfoServiceImpl implements UserInfoService {
    private DBManager dbManager;
    
    private UserInfoServiceImpl(){}
    
    public UserInfoServiceImpl(DBManager dbManager){
    	this.dbManager = dbManager;
    }

	@Override
	public List<UserInfo> getUserInfoByIds(List<Integer> userIdList) {
		
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		
		// The ids are joined with ',' into an IN clause, and no ordering is given, so the result
		// order is not specified by this query.
		return st.queryForList(new SQLiteTemplate.RowMapper<UserInfo>(){

			@Override
			public UserInfo mapRow(Cursor cursor, int index) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				userInfo.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				userInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
				userInfo.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				userInfo.setHeadPic(cursor.getString(cursor.getColumnIndex("headPic")));
				userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				userInfo.setStar(cursor.getString(cursor.getColumnIndex("star")));
				userInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				userInfo.setSchool(cursor.getString(cursor.getColumnIndex("school")));
				userInfo.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
				// The column is spelled fristAlp in both this read and the replace statement
				// below, so the two must change together.
				userInfo.setFirstAlp(cursor.getString(cursor.getColumnIndex("fristAlp")));
				userInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				// Any nonzero stored value maps to true.
				userInfo.setIsMyFriend(cursor.getInt(cursor.getColumnIndex("isMyFriend")) == 0 ? false : true);
				userInfo.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
				
				return userInfo;
			}
		}, "focus_user", null, " userId in (" + StringUtils.joinForStr(userIdList, ',') + ") ", null, null, null, null,null);
	
	}

	@Override
	 public void insert(int userId,List<UserInfo> list) {
		// A null or empty list returns before the database is opened.
		if(list == null || list.size() <=0)
			return;
		
			SQLiteDatabase database = null;
			try {
				database = dbManager.openDatabase();
				
				database.beginTransaction();
				for (UserInfo user : list) {
					
					// This overwrites the userId of every caller-owned object with the argument,
					// so all rows written from one call share that userId.
					user.setUserId(userId);
					
					// "replace into" deletes any existing row that conflicts on a unique key
					// before inserting, so a row is written whole rather than merged.
					String sql =  " replace into focus_user (userId,mid,userName,nickName,headPic,phone,fristAlp,birthday,star,sex,school,department,isMyFriend,groupId)"
									+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
					// All arguments are bound as strings. sex and groupId go through
					// String.valueOf, and isMyFriend is stored as "1" or "0".
					database.execSQL(sql,new String[]{String.valueOf(user.getUserId()),
							user.getMid(),
							user.getUserName(),
							user.getNickName(),
							user.getHeadPic(),
							user.getPhone(),
							user.getFirstAlp(),
							user.getBirthday(),
							user.getStar(),
							String.valueOf(user.getSex()),
							user.getSchool(),
							user.getDepartment(),
							String.valueOf(user.getIsMyFriend() ? 1 : 0),
							String.valueOf(user.getGroupId())});
				}
				// Any exception skips this call, so the finally block's endTransaction rolls back
				// the whole list.
				database.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null) {
					if (database.inTransaction())
						database.endTransaction();
					database.close();
				}
			}
		}
	
}
