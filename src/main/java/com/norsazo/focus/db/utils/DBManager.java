package com.norsazo.focus.db.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理类:整个应用共用一个 DataBaseHelper。
 * 调用者用完 openDatabase() 得到的库后自己 close(),各线程可同时打开。
 */
public class DBManager {

	private static final int VERSION = 4;

	private static DBManager dbManager;

	private DataBaseHelper helper;

	private DBManager(Context context, String dbName) {
		helper = new DataBaseHelper(context.getApplicationContext(), dbName, null, VERSION);
	}

	public static synchronized DBManager getInstance(Context context, String dbName) {
		if (dbManager == null) {
			dbManager = new DBManager(context, dbName);
		}
		return dbManager;
	}

	/**
	 * 打开可写数据库。每次打开给共用的库加一个引用,调用者的 close() 只放掉这一个引用;
	 * helper 自己持有的引用不放,所以一个线程 close() 不会关掉别的线程正在用的库。
	 */
	public synchronized SQLiteDatabase openDatabase() {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.acquireReference();
		return database;
	}
}
