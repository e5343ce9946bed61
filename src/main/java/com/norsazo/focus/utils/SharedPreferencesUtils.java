package com.norsazo.focus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsazo.focus.FocusApplication;

import java.util.Map;

/**
 * 应用配置 "digufocus" 的读写
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getPreferences() {
		return FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE);
	}

	/**
	 * 保存 Integer、Boolean、String 值;值为 null 时删除该项
	 */
	public static void saveData(Map<String, Object> map) {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				editor.remove(entry.getKey());
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof String) {
				editor.putString(entry.getKey(), (String) value);
			}
		}
		editor.commit();
	}

	/**
	 * 没有该项时为 null
	 */
	public static Object getValue(String key) {
		return getPreferences().getAll().get(key);
	}

	public static Object getValueOrDefault(String key, Object defaultValue) {
		Object value = getValue(key);
		return value != null ? value : defaultValue;
	}
}
