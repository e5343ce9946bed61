package com.norsazo.focus.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 地域信息
 */
public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 地域
	 */
	private String area;

	/**
	 * 地域代码
	 */
	private int areaCode;

	/**
	 * 地域拼音
	 */
	private String areaPinyin;

	/**
	 * 解析 "地域代码:地域:地域拼音" 格式的字符串
	 * 
	 * @param areaInfoStr
	 * @return
	 * @throws JSONException
	 */
	public static AreaInfo createAreaInfoFromJSON(String areaInfoStr)
			throws JSONException {
		// A null string gives null rather than an empty object, and parseJSONArrayToList skips
		// such entries.
		AreaInfo ainfo = null;
		if (areaInfoStr != null) {
			ainfo = new AreaInfo();
			// Needs at least three colon-separated parts with a numeric first part. "7:某地:moudi"
			// yields code 7, area 某地 and pinyin moudi. Fewer parts or a non-numeric code throw
			// runtime exceptions, which the JSONException catch in parseJSONArrayToList does not
			// stop.
			String areas[] = areaInfoStr.split(":");
			ainfo.setArea(areas[1]);
			ainfo.setAreaCode(Integer.parseInt(areas[0]));
			ainfo.setAreaPinyin(areas[2]);
		}
		return ainfo;
	}

	/**
	 * parseJSONArrayToList 将字符串列表转换为List
	 * 
	 * @param jaLoc
	 * @return
	 */
	public static List<AreaInfo> parseJSONArrayToList(List<String> jaLoc) {
		List<AreaInfo> list = null;
		if (jaLoc != null) {
			AreaInfo ainfo = null;
			list = new ArrayList<AreaInfo>();
			int count = jaLoc.size();
			for (int i = 0; i < count; i++) {
				try {
					ainfo = createAreaInfoFromJSON(jaLoc.get(i));
					if (ainfo != null) {
						list.add(ainfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * @param area
	 *            the area to set
	 */
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * @return the area
	 */
	public String getArea() {
		return area;
	}

	/**
	 * @param areaCode
	 *            the areaCode to set
	 */
	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	/**
	 * @return the areaCode
	 */
	public int getAreaCode() {
		return areaCode;
	}

	/**
	 * @param areaPinyin the areaPinyin to set
	 */
	public void setAreaPinyin(String areaPinyin) {
		this.areaPinyin = areaPinyin;
	}

	/**
	 * @return the areaPinyin
	 */
	public String getAreaPinyin() {
		return areaPinyin;
	}
}
