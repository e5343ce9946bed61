package com.norsazo.focus.commom;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.utils.SharedPreferencesUtils;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取手机通讯录并上传,找出已注册的好友
 */
public class SubmitAddressBook {

	private Context context;
	private String mobile;
	private String type;

	public SubmitAddressBook(Context context, String mobile, String type) {
		this.context = context;
		this.mobile = mobile;
		this.type = type;
	}

	public void submitPhoneContactList(DataUploader.UploadListener listener) {
		// 上传了通讯录的用户以后一直同步(ContactService);和登录信息一起保存,重启后 Constant.checkLogin 读回
		SharedPreferencesUtils.saveData(Collections.<String, Object>singletonMap("submitBookUserId", Constant.USERID));
		JSONArray contacts = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(1) == null)
					continue;
				JSONObject item = new JSONObject();
				item.put("phoneName", cursor.getString(0));
				item.put("phone", cursor.getString(1).replace(" ", "").replace("-", ""));
				contacts.put(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		PostParameter[] params = new PostParameter[] {
				new PostParameter("method", "submitAddressBook"),
				new PostParameter("mobile", mobile),
				new PostParameter("type", type),
				new PostParameter("contacts", contacts.toString()) };
		new DataUploader().upload("http://api.newsreader.example/focus/findFriends", params, context, listener);
	}
}
