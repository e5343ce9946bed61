/*
 * Reads and writes the focus_category table through a DBManager supplied at construction.
 * getCategory maps every row of the table to a CategoryInfo through SQLiteTemplate, and insert
 * writes a batch of categories with "replace into" inside one transaction.
 */
package com.norsazo.focus.db.service.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.focus.db.model.CategoryInfo;
import com.norsazo.focus.db.service.CategoryInfoService;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;

import java.util.List;

/**
 * 类名: CategoryInfoServiceImpl
 */
public class CategoryInfoServiceImpl implements CategoryInfoService {

	private DBManager dbManager;

	/**
	 * Kept private so that every usable instance is built with a DBManager; the no-argument form
	 * would leave dbManager null.
	 */
	@SuppressWarnings("unused")
	private CategoryInfoServiceImpl() {
	};

	public CategoryInfoServiceImpl(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public List<CategoryInfo> getCategory() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		// No selection, grouping or order is passed, so all categories come back in whatever order
		// SQLite returns them.
		return st.queryForList(new SQLiteTemplate.RowMapper<CategoryInfo>() {
			@Override
			public CategoryInfo mapRow(Cursor cursor, int rowNum) {
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.setCategoryId(cursor.getInt(cursor
						.getColumnIndex("categoryId")));
				categoryInfo.setCategoryName(cursor.getString(cursor
						.getColumnIndex("categoryName")));
				categoryInfo.setCategoryImg(cursor.getString(cursor
						.getColumnIndex("categoryImg")));
				return categoryInfo;
			}
		}, "focus_category", null, null, null, null, null, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norsazo.focus.db.service.CategoryInfoService#insert(java.util.List)
	 */
	@Override
	public void insert(List<CategoryInfo> list) {
		// A null or empty list returns at once without opening the database.
		if (list != null && list.size() > 0) {
			SQLiteDatabase db = null;
			try {
				db = dbManager.openDatabase();
				// All rows are written in one transaction, so a failure part-way leaves none of
				// them committed; the exception is only printed, and the database is closed in
				// finally.
				db.beginTransaction();
				for (CategoryInfo info : list) {
					String sql = " replace into focus_category "
							+ "(categoryId,categoryName,categoryImg) values(?,?,?) ";
					db.execSQL(sql, new String[] {
							String.valueOf(info.getCategoryId()),
							info.getCategoryName(), info.getCategoryImg() });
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
}
