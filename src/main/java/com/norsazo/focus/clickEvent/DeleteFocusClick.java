package com.norsazo.focus.clickEvent;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.manager.FocusTagInfoManager;

/**
 * 取消订阅. 成功后删除本地记录, 以what 201(arg1为type)通知handler
 */
public class DeleteFocusClick implements View.OnClickListener {

	private Context context;
	private Handler handler;
	private int focusId;
	private int type;

	public DeleteFocusClick(Context context, Handler handler, int focusId, int type) {
		this.context = context;
		this.handler = handler;
		this.focusId = focusId;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		PostParameter[] params = { new PostParameter("method", "deleteFocus"),
				new PostParameter("focusId", focusId) };
		new DataUploader().upload("http://api.focusapp.example/focus/myFocus", params, context,
				new DataUploader.UploadListener() {

					@Override
					public void onFinish(String source) {
						// 我的关注页收到201后从本地重新读取
						FocusTagInfoManager.getInstance(context).getFocusTagInfoService().delete(Constant.USERID, focusId);
						MyFocusActivity.isUpadteFocus = true;
						handler.sendMessage(handler.obtainMessage(201, type, 0));
					}

					@Override
					public void onFail(String source) {
						Toast.makeText(context, "取消订阅失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
