/*
 * Looks up a user by id for the UI, answering from the local diguFocusDB data when a row exists
 * and otherwise fetching the user endpoint with DataLoader. Both paths post RESULT_OK with a
 * ResultDTO to the caller's handler. A network result is then saved by a UserInfoTask on a new
 * thread, while a network failure shows a Toast and posts nothing.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.service.UserInfoService;
import com.norsazo.focus.db.service.impl.UserInfoServiceImpl;
import com.norsazo.focus.db.task.UserInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.UrlUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserInfoManager {

	private DBManager dbManager;
	private UserInfoService userInfoService;
	private Context context;
	private static UserInfoManager manager;

	/**
	 * The constructor is public, so callers can bypass getInstance and get a separate manager over
	 * the same database.
	 */
	public UserInfoManager(Context context) {
		this.context = context;
		dbManager = DBManager.getInstance(context, "diguFocusDB");
		userInfoService = new UserInfoServiceImpl(dbManager);
	}

	public static UserInfoManager getInstance(Context context) {
		if (manager == null) {
			manager = new UserInfoManager(context);
		}
		return manager;
	}

	/**
	 * 获取用户信息。
	 */
	public void getUserInfo(final Handler handler, int userId) {
		UserInfo userInfo = null;
		// Ids of 0 or below skip the database and go straight to the request, and are still sent
		// as uid.
		if (userId > 0) {
			List<UserInfo> list = userInfoService.getUserInfoByIds(Arrays.asList(userId));
			if (list != null && list.size() > 0) {
				userInfo = list.get(0);
			}
		}
		if (userInfo != null) {
			ResultDTO<UserInfo> result = new ResultDTO<UserInfo>(userInfo, true, null);
			Message msg = handler.obtainMessage();
			msg.what = RESULT_OK;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			DataLoader dataLoader = new DataLoader();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", String.valueOf(userId));
			String url = UrlUtility.getUrl("http://api.newsapp.example/focus/user", params);
			dataLoader.getData(url, context, new GetUserListener(handler, userId));
		}

	}

	public UserInfoService getUserInfoService() {
		return userInfoService;
	}

	public void setUserInfoService(UserInfoService userInfoService) {
		this.userInfoService = userInfoService;
	}

	class GetUserListener implements DataLoader.DataListener {

		private Handler handler;
		private int userId;

		public GetUserListener(Handler handler, int userId) {
			this.handler = handler;
			this.userId = userId;
		}

		@Override
		public void onFinish(String source) {
			try {
				// 取出网络返回的正文
				JSONObject json = new JSONObject(source);
				// getJSONObject throws when "user" is missing, and the broad catch below then
				// drops the reply without posting any message.
				JSONObject userJson = json.getJSONObject("user");
				// 解析返回的JSON，转成对象
				UserInfo userInfo = UserInfo.createUserInfoFromJSON(userJson);
				ResultDTO<UserInfo> result = new ResultDTO<UserInfo>(userInfo, true, source);

				// 回传到主界面，显示
				Message msg = handler.obtainMessage();
				msg.what = RESULT_OK;
				msg.obj = result;
				handler.sendMessage(msg);

				// 把返回的结果保存到本地
				List<UserInfo> list = new ArrayList<UserInfo>();
				list.add(userInfo);
				// The requested id, not one read from the reply, is handed to the save task
				// together with the parsed user.
				UserInfoTask task = new UserInfoTask(userId, context, list);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			// A non-empty failure text that is not a JSON object with a "msg" string throws here
			// and is only printed, so no toast appears; in every failure case the handler receives
			// no message.
			try {
				// The loader gives an empty text on any failure, shown as 请求出错!; a JSON failure
				// text shows its "msg" key.
				Toast.makeText(context, msg.equals("") ? "请求出错!" : new JSONObject(msg).getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public final static int RESULT_OK = 10;
}
