package com.norsazo.focus.db.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.db.service.MsgInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;

import java.util.List;

/**
 * 消息列表:focus_msg 每个主题一行,记当前登录用户(Constant.USERID)的未读数、最后一条聊天 id 和更新时间
 */
public class MsgInfoServiceImpl implements MsgInfoService {

	private DBManager dbManager;

	public MsgInfoServiceImpl(DBManager dbManager, Context context) {
		this.dbManager = dbManager;
	}

	@Override
	public List<MsgInfo> getMsgInfoList() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		return st.queryForList(new MsgInfoRowMapper(), MsgInfo.TABLENAME, null, " userId = ? ",
				new String[] { String.valueOf(Constant.USERID) }, null, null, " updateTime desc ", null);
	}

	@Override
	public MsgInfo getMsgInfoByGroupId(int groupId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		return st.queryForObject(new MsgInfoRowMapper(), " select * from focus_msg where groupId = ? and userId = ? ",
				new String[] { String.valueOf(groupId), String.valueOf(Constant.USERID) });
	}

	/**
	 * 同一主题的未读数累加到已存的上,其余字段取新的
	 */
	@Override
	public boolean insert(List<MsgInfo> msgInfoList) {
		if (msgInfoList == null || msgInfoList.size() <= 0)
			return false;
		SQLiteDatabase db = null;
		try {
			db = dbManager.openDatabase();
			db.beginTransaction();
			for (MsgInfo info : msgInfoList) {
				int unReadMsgCount = info.getUnReadMsgCount();
				Cursor cursor = db.rawQuery(" select unReadMsgCount from focus_msg where groupId = ? and userId = ? ",
						new String[] { String.valueOf(info.getGroupId()), String.valueOf(Constant.USERID) });
				if (cursor.moveToFirst()) {
					unReadMsgCount += cursor.getInt(0);
				}
				cursor.close();
				db.execSQL(" replace into focus_msg (groupId,userId,lastChatId,unReadMsgCount,updateTime) values(?,?,?,?,?) ",
						new Object[] { info.getGroupId(), Constant.USERID, info.getLastChatId(), unReadMsgCount, info.getTime() });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	@Override
	public void updateMsgInfo(MsgInfo msgInfo) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		st.execSQL(" update focus_msg set unReadMsgCount = ? , lastChatId = ? , updateTime = ? where groupId = ? and userId = ? ",
				new Object[] { msgInfo.getUnReadMsgCount(), msgInfo.getLastChatId(), msgInfo.getTime(), msgInfo.getGroupId(), Constant.USERID });
	}

	@Override
	public void clearUnReadMsg(int groupId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		st.execSQL(" update focus_msg set unReadMsgCount = 0 where groupId = ? and userId = ? ",
				new Object[] { groupId, Constant.USERID });
	}

	@Override
	public int getUnReadMsgCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		Integer count = st.queryForObject(new SQLiteTemplate.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int index) {
				return cursor.getInt(0);
			}
		}, " select sum(unReadMsgCount) from focus_msg where userId = ? ", new String[] { String.valueOf(Constant.USERID) });
		return count != null ? count : 0;
	}

	class MsgInfoRowMapper implements SQLiteTemplate.RowMapper<MsgInfo> {

		@Override
		public MsgInfo mapRow(Cursor cursor, int index) {
			MsgInfo info = new MsgInfo();
			info.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
			info.setLastChatId(cursor.getInt(cursor.getColumnIndex("lastChatId")));
			info.setUnReadMsgCount(cursor.getInt(cursor.getColumnIndex("unReadMsgCount")));
			info.setTime(cursor.getString(cursor.getColumnIndex("updateTime")));
			return info;
		}
	}
}
