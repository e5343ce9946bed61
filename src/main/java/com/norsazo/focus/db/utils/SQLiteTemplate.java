package com.norsazo.focus.db.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL 执行模板:每次调用自己打开并关闭数据库,查询结果逐行交给 RowMapper。
 */
public class SQLiteTemplate {

	private DBManager dbManager;

	private SQLiteTemplate(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	/**
	 * @param isTransaction 是否由调用者统一开关数据库;调用者都传 false,即每次调用各开各关
	 */
	public static SQLiteTemplate getInstance(DBManager dbManager, boolean isTransaction) {
		return new SQLiteTemplate(dbManager);
	}

	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		String sql = SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy,
				having, orderBy, limit);
		return queryForList(rowMapper, sql, selectionArgs);
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<T> list = new ArrayList<T>();
		try {
			db = dbManager.openDatabase();
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, cursor);
		}
		return list;
	}

	/**
	 * 取第一行;没有行时返回 null
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = queryForList(rowMapper, sql, args);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * @return 新行的 id,出错时为 -1
	 */
	public Long insert(String table, ContentValues values) {
		SQLiteDatabase db = null;
		try {
			db = dbManager.openDatabase();
			return db.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return -1L;
		} finally {
			close(db, null);
		}
	}

	public void execSQL(String sql) {
		execSQL(sql, new Object[] {});
	}

	public void execSQL(String sql, Object[] args) {
		SQLiteDatabase db = null;
		try {
			db = dbManager.openDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	private void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
