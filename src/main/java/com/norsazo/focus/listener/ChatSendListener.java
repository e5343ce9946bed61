/*
 * Handles the upload result of a sent chat message: it parses the server's JSON reply and updates
 * the matching local record through GroupChatManager, marking it sent with the server id, or
 * failed.
 */
package com.norsazo.focus.listener;

import android.content.Context;
import android.util.Log;

import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.db.manager.GroupChatManager;

import org.json.JSONObject;

public class ChatSendListener implements DataUploader.UploadListener {
	private Context context;
	
	public ChatSendListener(Context cx) {
		context = cx;
	}
	
	@Override
	public void onFinish(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// optInt returns 0 for a missing key, so a reply without localId updates local id 0.
			int local_id = json.optInt("localId");
			int chat_id = json.optInt("chatId");
			/*
			 * 本地chat_id改成服务器生成的chat_id
			 * 本地发送改成已经发送
			 */
			GroupChatManager.getInstance(context).updateSendStatus(1, chat_id, local_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logged after the try, so the raw reply is printed even when parsing fails.
		Log.e("onFinish",result);
	}

	@Override
	public void onFail(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Status -1 marks the local record as failed, with chat id 0.
			int local_id = json.optInt("localId");
			/*
			 * 本地发送改成发送失败
			 */
			GroupChatManager.getInstance(context).updateSendStatus(-1, 0, local_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("onFail",result);
	}

}
