/*
 * Reads region data from the local focus_city table through SQLiteTemplate. It gives a count for
 * one province and city, the distinct provinces, and the distinct cities of one province.
 * getInstance keeps a single instance tied to the first context it receives.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.database.Cursor;

import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;

import java.util.List;

/**
 * 
 * 地区信息表管理类
 *
 */
public class CityManager {
	private static CityManager cityManager = null;
	private Context context;
	private DBManager dbManager;

	private CityManager() {
	}

	private CityManager(Context context) {
		this.context = context;
		dbManager = DBManager.getInstance(context, "diguFocusDB");
	}

	public static CityManager getInstance(Context context) {
		if (cityManager == null) {
			cityManager = new CityManager(context);
		}
		return cityManager;
	}

	/** 
	* 获取城市人数
	*/
	public int getCityNum(String province, String city) {
		// A null or blank province or city returns 0 without querying.
		if (province != null && province.trim().length() > 0 && city != null && city.trim().length() > 0) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
			// The province is matched with LIKE exactly as given, while the city is wrapped in %
			// signs. A city argument "ang" therefore matches any stored city containing "ang". If
			// no row is found, queryForObject's null becomes 0.
			Integer result = st.queryForObject(new SQLiteTemplate.RowMapper<Integer>() {
				@Override
				public Integer mapRow(Cursor cursor, int index) {
					int cityNum = cursor.getInt(cursor.getColumnIndex("cityNum"));
					return cityNum;
				}
			}, " select cityNum from focus_city where province like ? and city like ? ",
					new String[] { province, "%" + city + "%" });
			return result != null ? result : 0;
		}
		return 0;
	}

	/** 
	* 获取关注的地区: 省、直辖市
	* @return List
	*/
	public List<String> getProvince() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		// DISTINCT is placed inside the column list so that each province name comes back once.
		List<String> list = st.queryForList(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				String provinceName = cursor.getString(cursor.getColumnIndex("province"));
				return provinceName;
			}
		}, "focus_city", new String[] { "DISTINCT province" }, null, null, null, null, null, null);
		return list;
	}

	/** 
	* 获取关注的地区: 城市
	* @return List
	*/
	public List<String> getCity(String province) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
		// Filters on exact province equality. A null province becomes the text "null" through
		// String.valueOf and matches only rows holding that literal text.
		List<String> list = st.queryForList(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				String cityName = cursor.getString(cursor.getColumnIndex("city"));
				return cityName;
			}
		}, "focus_city", new String[] { "DISTINCT city" }, "province = ?", new String[] { String.valueOf(province) },
				null, null, null, null);
		return list;
	}
}
