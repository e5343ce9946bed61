package com.norsazo.focus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.activity.join.JoinMainActivity;
import com.norsazo.focus.commom.Constant;

import org.json.JSONObject;

/**
 * 提示对话框
 */
public class MMAlert {

	/**
	 * 被登出:不再保存登录(像 ReceiveChatService 在后台时那样),提示推送的 title, desc,确定后回到登录页。
	 * 嵌在 Tab 里时显示在父 Activity 上
	 */
	public static void showLogout(Activity context, JSONObject json) {
		Constant.updateUserInfo(Constant.ACCESS_TOKEN, Constant.USERID, Constant.USERNAME, Constant.HEADPIC,
				Constant.USERSEX, "", false, Constant.XMPP_USERNAME, Constant.XMPP_PASSWORD);
		final Activity activity = context.getParent() != null ? context.getParent() : context;
		new AlertDialog.Builder(activity)
				.setTitle(json.optString("title"))
				.setMessage(json.optString("desc"))
				.setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FocusApplication.getInstance().clearAll();
						Intent intent = new Intent(activity, JoinMainActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				}).show();
	}
}
