/*
 * Startup housekeeping done in two parts. If either image cache directory has reached 50.0 * 1024
 * * 1024, as FileUtils.getFileSize measures it, a ClearCache thread is started to empty them
 * alongside the rest of run. Then up to 100 focus_content rows whose contentTime is over a month
 * old are deleted. Any exception in run is printed and ends the remaining work.
 */
package com.norsazo.focus.db.task;

import android.content.Context;
import android.database.Cursor;

import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.image.utils.DiskLruCache;
import com.norsazo.focus.utils.FileUtils;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.utils.Utils;

/**
 * 启动线程
 * 
 */
public class StartUpExtraWorkThread implements Runnable {

	private Context context;

	public StartUpExtraWorkThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			File cacheDir = DiskLruCache.getDiskCacheDir(context,
					"/cache/digu");
			double cacheSize = FileUtils.getFileSize(cacheDir);
			File otherDir = Utils.getDiskCacheDir(context, "/cache/digu");
			double otherDirSize = FileUtils.getFileSize(otherDir);
			// Either directory reaching the threshold alone is enough to clear both.
			if ((cacheSize >= 50.0 * 1024 * 1024)
					|| (otherDirSize >= 50.0 * 1024 * 1024)) {
				new ClearCache().start();
			}
			SQLiteTemplate st = SQLiteTemplate.getInstance(
					DBManager.getInstance(context, "diguFocusDB"), false);
			Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			// Calendar.add steps back one calendar month and clamps the day to the end of a
			// shorter month. oldTime is then compared with contentTime as text.
			ca.add(Calendar.MONTH, -1);
			String oldTime = TimeUtils.dateToString(ca.getTime());
			// SQLite column names ignore case, so contenttime matches the contentTime column.
			// limit 100 caps each startup's delete and leaves further old rows for later runs.
			String querySql = " select id from focus_content where contenttime < '" + oldTime  + "' limit 100  ";
			List<Integer> idList = st.queryForList(new SQLiteTemplate.RowMapper<Integer>() {

				@Override
				public Integer mapRow(Cursor cursor, int index) {
					return cursor.getInt(cursor.getColumnIndex("id"));
				}
			}, querySql, null);
			// An empty result skips the delete, which would otherwise hold an empty IN list.
			if (idList != null && idList.size() > 0) {
				String deleteSql = " delete from focus_content where id in ("
						+ StringUtils.joinForStr(idList, ',') + ") ";
				st.execSQL(deleteSql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Being an inner class, it reads the outer context. It deletes only plain files directly
	 * inside the DiskLruCache directory and leaves subdirectories, then has FinalBitmap clear its
	 * own disk cache. Its exceptions are not caught by run's try, because it runs on its own
	 * thread.
	 */
	class ClearCache extends Thread {
		public void run() {
			File cacheDir = DiskLruCache.getDiskCacheDir(context,
					"/cache/digu");
			// 清理imagecache图片
			if (cacheDir != null && cacheDir.exists()) {
				File[] allFiles = cacheDir.listFiles();
				if (allFiles != null && allFiles.length > 0) {
					for (File imageCache : allFiles) {
						if (imageCache.isFile()) {
							imageCache.delete();
						}
					}
				}
			}

			// 清理afinal框架下图片
			FinalBitmap.create(context).clearDiskCache();
		}
	}

}
