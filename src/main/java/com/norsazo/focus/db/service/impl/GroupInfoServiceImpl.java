package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.service.GroupInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题信息:focus_group 存主题本身,focus_user_group 存某个用户的主题列表
 */
public class GroupInfoServiceImpl implements GroupInfoService {

	private static final String COLUMNS = "groupId,groupName,coverImg,userCount,shareImgCount,isMy,applyJoin,status,sendMsg,memberList,creater,curStatus,myFriendCount,hisFriendCount,gtype";

	private DBManager dbManager;

	public GroupInfoServiceImpl(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public List<GroupInfo> getGroupById(int groupId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		return st.queryForList(new GroupRowMapper(), GroupInfo.TABLENAME, null, " groupId = ? ",
				new String[] { String.valueOf(groupId) }, null, null, null, null);
	}

	@Override
	public List<GroupInfo> getUserGroup(int userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		// 按存入顺序,即服务端给出的顺序
		return st.queryForList(new GroupRowMapper(), GroupInfo.TABLENAME_USER_GROUP, null, " userId = ? ",
				new String[] { String.valueOf(userId) }, null, null, " id asc ", null);
	}

	/**
	 * 传入的是用户的全部主题,先删掉该用户原有的再存
	 */
	@Override
	public void insertUserGroupToDB(List<GroupInfo> groups, int userId) {
		save(groups, userId);
	}

	@Override
	public void insertGroupToDB(List<GroupInfo> groups) {
		save(groups, 0);
	}

	/**
	 * userId > 0 存到该用户的主题列表,否则存主题本身(groupId 是主键,已有的整行替换)
	 */
	private void save(List<GroupInfo> groups, int userId) {
		if (groups == null || groups.size() <= 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbManager.openDatabase();
			db.beginTransaction();
			if (userId > 0) {
				db.execSQL(" delete from focus_user_group where userId = ? ", new Object[] { userId });
			}
			for (GroupInfo info : groups) {
				List<Object> args = values(info);
				if (userId > 0) {
					args.add(userId);
					db.execSQL(" insert into focus_user_group (" + COLUMNS + ",userId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", args.toArray());
				} else {
					db.execSQL(" replace into focus_group (" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", args.toArray());
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/** 与 COLUMNS 同序;成员和创建者存原始 JSON 文本 */
	private List<Object> values(GroupInfo info) {
		return new ArrayList<Object>(Arrays.asList( info.getGroupId(), info.getGroupName(), info.getCoverImg(), info.getUserCount(),
				info.getShareImgCount(), info.getIsMy() ? 1 : 0, info.getApplyJoin(), info.getStatus(),
				info.getSendMsg(), info.getMemberString(), info.getCreaterString(), info.getCurStatus(),
				info.getMyFirendCount(), info.getHisFriendCount(), info.getGtype()));
	}

	class GroupRowMapper implements SQLiteTemplate.RowMapper<GroupInfo> {

		@Override
		public GroupInfo mapRow(Cursor cursor, int index) {
			GroupInfo info = new GroupInfo();
			info.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
			info.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
			info.setCoverImg(cursor.getString(cursor.getColumnIndex("coverImg")));
			info.setUserCount(cursor.getInt(cursor.getColumnIndex("userCount")));
			info.setShareImgCount(cursor.getInt(cursor.getColumnIndex("shareImgCount")));
			info.setIsMy(cursor.getInt(cursor.getColumnIndex("isMy")) != 0);
			info.setApplyJoin(cursor.getInt(cursor.getColumnIndex("applyJoin")));
			info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			info.setSendMsg(cursor.getInt(cursor.getColumnIndex("sendMsg")));
			info.setCurStatus(cursor.getInt(cursor.getColumnIndex("curStatus")));
			info.setMyFirendCount(cursor.getInt(cursor.getColumnIndex("myFriendCount")));
			info.setHisFriendCount(cursor.getInt(cursor.getColumnIndex("hisFriendCount")));
			info.setGtype(cursor.getInt(cursor.getColumnIndex("gtype")));
			String memberString = cursor.getString(cursor.getColumnIndex("memberList"));
			String createrString = cursor.getString(cursor.getColumnIndex("creater"));
			info.setMemberString(memberString);
			info.setCreaterString(createrString);
			// 解析失败时只留原始文本
			try {
				if (!TextUtils.isEmpty(memberString)) {
					info.setMemberList(UserInfo.parseJSONArrayToList(new JSONArray(memberString)));
				}
				if (!TextUtils.isEmpty(createrString)) {
					info.setCreater(UserInfo.createUserInfoFromJSON(new JSONObject(createrString)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
