package com.norsazo.focus.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时可选的身份(角色)
 */
public class RolesInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 身份ID,提交时放进 roleIdList
	 */
	private int questionId;
	/**
	 * 身份名称
	 */
	private String question;
	/**
	 * 图片地址
	 */
	private String img;

	/**
	 * parseJSON
	 * 
	 * @param json
	 * @return
	 */
	public static RolesInfo createRolesInfoFromJSON(JSONObject json) {
		RolesInfo info = null;
		if (json == null) {
			return info;
		}
		info = new RolesInfo();
		info.questionId = json.optInt("questionId");
		info.question = json.optString("question");
		info.img = json.optString("img");
		return info;
	}

	/**
	 * parseJSONArrayToList 将JSONArray转换为List
	 * 
	 * @param array
	 * @return
	 */
	public static List<RolesInfo> parseJSONArrayToList(JSONArray array) {
		List<RolesInfo> list = null;
		if (array == null) {
			return list;
		}
		list = new ArrayList<RolesInfo>();
		for (int i = 0; i < array.length(); i++) {
			try {
				RolesInfo info = createRolesInfoFromJSON(array.getJSONObject(i));
				if (info != null) {
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getQuestion() {
		return question;
	}

	public String getImg() {
		return img;
	}
}
