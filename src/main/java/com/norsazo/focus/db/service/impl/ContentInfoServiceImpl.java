/*
 * Stores article lists per tag in focus_content and shared-article records in focus_group_content,
 * all through one DBManager. Reads go through SQLiteTemplate row mappers, and writes open the
 * database directly and wrap their statements in a transaction. insertToDB gives each row a sortId
 * above the tag's current maximum, and getContentListByTag pages by that sortId in descending
 * order, so the two must agree on that column. getContentListByIds and updateReadStatus match on
 * contentId alone, across every tag.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.service.ContentInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名: ContentInfoServiceImpl
 */
public class ContentInfoServiceImpl implements ContentInfoService {

	private DBManager dbManager;

	public ContentInfoServiceImpl(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public List<ContentInfo> getContentListByTag(int pageId, String tag,
			int length, String startTime, String endTime) {
		List<ContentInfo> list = null;
		// A zero or negative page size returns null rather than an empty list.
		if (length <= 0) {
			return list;
		}
		int limitStart = 0;
		// Page numbers start at 1, and pageId 0 or below is treated as page 1. For example, pageId
		// 3 and length 20 give limitStart 40 and a limit clause of " 40,20 ", which SQLite reads
		// as offset 40, count 20.
		if (pageId > 1) {
			limitStart = length * (pageId - 1);
		}
		// single quotes are doubled so values cannot break out of the SQL literals
		String timeStr = "";
		// The time range applies only when both bounds are given. The bounds are compared as text,
		// so they must use the same "yyyy-MM-dd HH:mm:ss" layout that insertToDB stores.
		if (startTime != null && endTime != null) {
			timeStr = "and contentTime >= '" + startTime.replace("'", "''")
					+ "' and contentTime <= '" + endTime.replace("'", "''") + "'";
		}
		String sql = " tag = '" + (tag == null ? null : tag.replace("'", "''"))
				+ "' " + timeStr;
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		// Sorting by sortId descending puts the rows from the latest insertToDB call first, in the
		// order that call's list gave them.
		list = st.queryForList(new SQLiteTemplate.RowMapper<ContentInfo>() {
			@Override
			public ContentInfo mapRow(Cursor cursor, int rowNum) {
				ContentInfo info = new ContentInfo();
				// All column reads share one try block. If contentTime fails to parse, the fields
				// read after it keep their defaults, and the partly filled object is still
				// returned.
				try {
					info.setAvgColor(cursor.getString(cursor
							.getColumnIndex("avgColor")));
					info.setWidth(cursor.getInt(cursor
							.getColumnIndex("width")));
					info.setHeight(cursor.getInt(cursor
							.getColumnIndex("height")));
					info.setUserLikes(cursor.getString(cursor
							.getColumnIndex("userLikes")));
					info.setLikeCount(cursor.getInt(cursor
							.getColumnIndex("likeCount")));
					info.setCommentCount(cursor.getInt(cursor
							.getColumnIndex("commentCount")));
					info.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					info.setContentTime(sdf.parse(cursor.getString(cursor
							.getColumnIndex("contentTime"))));
					info.setContentType(cursor.getString(cursor
							.getColumnIndex("contentType")));
					info.setFromUrl(cursor.getString(cursor
							.getColumnIndex("fromUrl")));
					info.setId(cursor.getInt(cursor.getColumnIndex("id")));
					info.setContentId(cursor.getInt(cursor
							.getColumnIndex("contentId")));
					info.setPicUrl(cursor.getString(cursor
							.getColumnIndex("picUrl")));
					info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
					info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					info.setWebsite(cursor.getString(cursor
							.getColumnIndex("website")));
					info.setCoverImg(cursor.getString(cursor
							.getColumnIndex("coverImg")));
					info.setNewsType(cursor.getInt(cursor
							.getColumnIndex("newsType")));
					info.setReadStatus(cursor.getInt(cursor
							.getColumnIndex("readStatus")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return info;
			}
		}, "focus_content", null, sql, null, null, null, " sortId desc ", " "
				+ limitStart + "," + length + " ");
		return list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norsazo.focus.db.service.ContentInfoService#insertToDB(java.lang.String,
	 * java.util.List)
	 */
	@Override
	public void insertToDB(String tag, List<ContentInfo> list) {
		if (list != null && list.size() > 0) {
			// A missing or blank tag is stored and looked up under "," so those rows still share
			// one key.
			if (null == tag || tag.trim().length() <= 0) {
				tag = ",";
			}
			List<Integer> idList = new ArrayList<Integer>();
			for (ContentInfo info : list) {
				idList.add(info.getContentId());
			}
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				// The next sortId values for this tag continue upward from the highest sortId
				// already stored under it.
				String maxIdSql = " select max(sortId) from focus_content where tag = ? ";
				SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
				float maxId = st.queryForObject(new SQLiteTemplate.RowMapper<Float>() {
					@Override
					public Float mapRow(Cursor cursor, int rowNum) {
						float maxId = cursor.getFloat(0);
						return maxId;
					}
				}, maxIdSql, new String[] { tag });
				// Finds which of the incoming contentIds already have a row under this tag, so
				// that each item is either updated or inserted and no duplicate contentId/tag pair
				// is added.
				String sql = " select contentId,tag from focus_content where contentId in ("
						+ StringUtils.joinForStr(idList, ',')
						+ ") and tag = ? ";
				db = dbManager.openDatabase();
				Map<Integer, String> map = new HashMap<Integer, String>();
				cur = db.rawQuery(sql, new String[] { tag });
				while (cur.moveToNext()) {
					int id = cur.getInt(cur.getColumnIndex("contentId"));
					String lab = cur.getString(cur.getColumnIndex("tag"));
					map.put(id, lab);
				}
				db.beginTransaction();
				// The list is walked from last to first while maxId rises by one per item, so the
				// first item gets the largest sortId. For example, with a stored maximum of 10 and
				// a list A, B, C: C gets 11, B gets 12 and A gets 13, and the descending sort
				// returns A, B, C.
				for (int i = list.size(); i > 0; i--) {
					ContentInfo info = list.get(i - 1);
					++maxId;
					if (null != map && !map.isEmpty()
							&& map.containsKey(info.getContentId())) {
						// The update leaves newsType and readStatus unchanged, so an article that
						// has already been read stays read when it is refreshed. It still moves to
						// the top through its new sortId.
						String updSql = "update focus_content set title = ? , content = ? , contentType = ? "
								+ ", website = ? , picUrl = ?,fromUrl=?,avgColor=?,width=?,height=?,userLikes=?,likeCount=?,commentCount=?,tag=?,contentTime = ?,sortId =? "
								+ "where contentId = ? and tag = ? ";
						db.execSQL(
								updSql,
								new Object[] {
										info.getTitle(),
										info.getContent(),
										info.getContentType(),
										info.getWebsite(),
										info.getPicUrl(),
										info.getFromUrl(),
										info.getAvgColor(),
										info.getWidth(),
										info.getHeight(),
										info.getUserLikes(),
										info.getLikeCount(),
										info.getCommentCount(),
										tag,
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(info.getContentTime()),
										maxId, info.getContentId(), tag });
					} else {
						// New rows take newsType and readStatus from the incoming object.
						String inserSql = " insert into focus_content("
								+ " contentId,title,content,contentType,website,picUrl,fromUrl,avgColor,width,height,userLikes,likeCount,commentCount,tag,sortId,newsType,readStatus,contentTime"
								+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
						db.execSQL(
								inserSql,
								new Object[] {
										info.getContentId(),
										info.getTitle(),
										info.getContent(),
										info.getContentType(),
										info.getWebsite(),
										info.getPicUrl(),
										info.getFromUrl(),
										info.getAvgColor(),
										info.getWidth(),
										info.getHeight(),
										info.getUserLikes(),
										info.getLikeCount(),
										info.getCommentCount(),
										tag,
										maxId,
										info.getNewsType(),
										info.getReadStatus(),
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(info.getContentTime()) });
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// endTransaction is called only if a transaction was begun, because an exception
				// in the two queries happens before beginTransaction. The cursor from the
				// existence query is closed here as well.
				if (db != null) {
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				if (cur != null) {
					cur.close();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norsazo.focus.db.service.ContentInfoService#inserToShare(java.util.List)
	 */
	@Override
	public void inserToShare(List<ContentInfo> shareInfos) {
		// Each share is written with "replace into", so a row that clashes with an existing key
		// overwrites it instead of failing. A null or empty list does nothing.
		if (null != shareInfos && shareInfos.size() > 0) {
			SQLiteDatabase db = null;
			try {
				db = dbManager.openDatabase();
				db.beginTransaction();
				for (ContentInfo info : shareInfos) {
					String sql = " replace into "
							+ "focus_group_content(id,contentId,userId,groupId,shareTime,userName,userHead) "
							+ "values(?,?,?,?,?,?,?)";
					// The article's contentId goes into the contentId column, which getShareContent
					// matches against.
					db.execSQL(
							sql,
							new Object[] { info.getGroupContentId(),
									info.getContentId(), info.getUserId(),
									info.getGroupId(), info.getShareTime(),
									info.getUserName(), info.getUserHead() });
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norsazo.focus.db.service.ContentInfoService#getContentListByIds(java.
	 * util.List)
	 */
	@Override
	public List<ContentInfo> getContentListByIds(List<Integer> contentIdList) {
		// The ids become a literal IN list built from the joined integers. The rows come back
		// unsorted, and a contentId stored under several tags yields one row per tag.
		String sql = " contentId in (" + StringUtils.joinForStr(contentIdList, ',')
				+ ") ";
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		return st.queryForList(new SQLiteTemplate.RowMapper<ContentInfo>() {
			@Override
			public ContentInfo mapRow(Cursor cursor, int rowNum) {
				ContentInfo info = new ContentInfo();
				try {
					info.setAvgColor(cursor.getString(cursor
							.getColumnIndex("avgColor")));
					info.setWidth(cursor.getInt(cursor
							.getColumnIndex("width")));
					info.setHeight(cursor.getInt(cursor
							.getColumnIndex("height")));
					info.setUserLikes(cursor.getString(cursor
							.getColumnIndex("userLikes")));
					info.setLikeCount(cursor.getInt(cursor
							.getColumnIndex("likeCount")));
					info.setCommentCount(cursor.getInt(cursor
							.getColumnIndex("commentCount")));
					info.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					info.setContentTime(sdf.parse(cursor.getString(cursor
							.getColumnIndex("contentTime"))));
					info.setContentType(cursor.getString(cursor
							.getColumnIndex("contentType")));
					info.setFromUrl(cursor.getString(cursor
							.getColumnIndex("fromUrl")));
					info.setId(cursor.getInt(cursor.getColumnIndex("id")));
					info.setContentId(cursor.getInt(cursor
							.getColumnIndex("contentId")));
					info.setPicUrl(cursor.getString(cursor
							.getColumnIndex("picUrl")));
					info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
					info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					info.setWebsite(cursor.getString(cursor
							.getColumnIndex("website")));
					info.setCoverImg(cursor.getString(cursor
							.getColumnIndex("coverImg")));
					info.setNewsType(cursor.getInt(cursor
							.getColumnIndex("newsType")));
					info.setReadStatus(cursor.getInt(cursor
							.getColumnIndex("readStatus")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return info;
			}
		}, "focus_content", null, sql, null, null, null, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norsazo.focus.db.service.ContentInfoService#getShareContent(int, int)
	 */
	@Override
	public ContentInfo getShareContent(final int userId, final int contentId) {
		// Only the sharing columns of focus_group_content are selected, so the returned object
		// carries share data and no article text.
		String sql = " select id,contentId,userId,groupId,shareTime,userName,userHead from "
				+ "focus_group_content where userId = ? and contentId = ? ";
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		return st.queryForObject(new SQLiteTemplate.RowMapper<ContentInfo>() {
			@Override
			public ContentInfo mapRow(Cursor cursor, int rowNum) {
				ContentInfo info = new ContentInfo();
				// The id column fills groupContentId, which is the same field inserToShare writes
				// back as id.
				info.setGroupContentId(cursor.getInt(cursor.getColumnIndex("id")));
				info.setId(cursor.getInt(cursor.getColumnIndex("contentId")));
				info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				info.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
				info.setShareTime(cursor.getString(cursor.getColumnIndex("shareTime")));
				info.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				info.setUserHead(cursor.getString(cursor.getColumnIndex("userHead")));
				return info;
			}
		}, sql, new String[] { userId + "", contentId + "" });
	}

	/* (non-Javadoc)
	 * @see com.norsazo.focus.db.service.ContentInfoService#updateReadStatus(int)
	 */
	@Override
	public void updateReadStatus(final int contentId) {
		SQLiteDatabase db = null;
		try {
			db = dbManager.openDatabase();
			db.beginTransaction();
			// Matches on contentId alone, so the row for that article under every tag is marked
			// read. The value is an int, so concatenating it cannot change the statement's shape.
			String sql = "update focus_content set readStatus= 1 where contentId=" + contentId;
			db.execSQL(sql);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
