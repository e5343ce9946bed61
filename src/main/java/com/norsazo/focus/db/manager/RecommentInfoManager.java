/*
 * Serves recommended news to the UI through an Android Handler, answering from the local database
 * where allowed and otherwise calling the recommentNews HTTP endpoint through DataLoader. Each
 * request method either posts a cached result at once or hands a listener to DataLoader. That
 * listener posts REQUEST_OK or REQUEST_FAIL to the same handler and then writes the fresh data
 * back with a RecommentInfoTask on a new thread. One shared instance, built by the first
 * getInstance call, holds the context and the service over the diguFocusDB database.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.service.RecommentInfoService;
import com.norsazo.focus.db.service.impl.RecommentInfoServiceImpl;
import com.norsazo.focus.db.task.RecommentInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.NetUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentInfoManager {

	private RecommentInfoService recommentInfoService;
	/**
	 * Static, so it is set by whichever context first builds the instance; UserInfoManager opens a
	 * database of the same name.
	 */
	private static DBManager dbManager = null;
	private Context context;
	private static RecommentInfoManager recommentInfoManager = null;

	private RecommentInfoManager() {

	}

	private RecommentInfoManager(Context context) {
		dbManager = DBManager.getInstance(context, "diguFocusDB");
		recommentInfoService = new RecommentInfoServiceImpl(dbManager);
		this.context = context;
	}

	/**
	 * Lazily creates the single instance; the context passed on later calls is ignored, because
	 * the first one stays in the instance.
	 */
	public static RecommentInfoManager getInstance(Context context) {
		if (recommentInfoManager == null) {
			recommentInfoManager = new RecommentInfoManager(context);
		}
		return recommentInfoManager;
	}

	public RecommentInfoService getRecommentInfoService() {
		return recommentInfoService;
	}

	/**
	 * Later cached lookups and offline list reads go through whatever service is set here.
	 */
	public void setRecommentInfoService(RecommentInfoService recommentInfoService) {
		this.recommentInfoService = recommentInfoService;
	}

	// 根据内容ID获取集合内容
	public void getRecommentInfo(final Handler handler, int newsId, int contentId, boolean isNet) {
		// With isNet false a stored row is tried first; with isNet true the method goes straight
		// to the network request.
		RecommentInfo recommentInfo = null;
		if (!isNet) {
			// 从数据库获取数据
			if (newsId > 0 || contentId > 0) {
				List<RecommentInfo> list = recommentInfoService
						.getNewsListByIds(Arrays.asList(newsId),
								Arrays.asList(contentId));
				if (list != null && list.size() > 0) {
					recommentInfo = list.get(0);
				}
			}
			// 判断获取的对象是否为空
			if (recommentInfo != null && recommentInfo.getContent() != null
					&& !recommentInfo.getContent().trim().equals("")) {

				// A cached row counts only when its content is not blank; a row with empty text
				// falls through to the network request below even though isNet was false. Cached
				// results carry no raw source text.
				ResultDTO<RecommentInfo> result = new ResultDTO<RecommentInfo>(
						recommentInfo, true, null);
				Message msg = handler.obtainMessage();
				msg.what = REQUEST_OK;
				msg.obj = result;
				handler.sendMessage(msg);
				return;
			}
		}
		// 从网络获取数据
		DataLoader dataLoader = new DataLoader();
		// newsId and contentId are both sent as given, including 0, and mixWeibo is fixed at 1.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getDetailNews");
		params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		params.put("newsId", String.valueOf(newsId));
		params.put("contentId", String.valueOf(contentId));
		params.put("mixWeibo", "1");
		String url = UrlUtility.getUrl("http://api.newsapp.example/focus/recommentNews", params);
		dataLoader.getData(url, context, new GetDetailNewsResult(handler));
	}

	/**
	 * 获取每日精选列表。
	 */
	public void getRecommentList(String date, int time, Handler handler) {
		// 没网络时获取上次数据
		if (!NetUtils.isNetworkAvailable(context)) {
			// Rebuilds the last saved day from its comma list, for example newsIds "12,15,20"
			// becomes the ids 12, 15 and 20. No saved day, or an empty list, gives no ids.
			JSONObject dayInfo = recommentInfoService.getLastDayInfo();
			String[] idStr = dayInfo == null ? new String[0] : dayInfo.optString("newsIds").split(",");
			List<Integer> idList = new ArrayList<Integer>();
			for (int i = 0; i < idStr.length; i++) {
				if (idStr[i].length() > 0)
					idList.add(Integer.parseInt(idStr[i]));
			}
			List<RecommentInfo> list = recommentInfoService.getNewsListByIds(idList, null);
			JSONObject json = new JSONObject();
			try {
				json.put("dayInfo", dayInfo);
				json.put("list", list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Nothing is posted when the saved day yields no rows, so an offline caller with no
			// earlier data gets no message at all, neither OK nor FAIL.
			if (list != null && list.size() > 0) {
				// Unlike the detail path, obj here is a JSONObject holding dayInfo and list, the
				// same shape GetNewsListResult posts when online, so the handler can read both
				// paths alike.
				handler.sendMessage(handler.obtainMessage(REQUEST_OK, json));
			}
			return;
		}
		getNewsListFromWeb(date, time, handler);
	}

	/**
	 * 从网络获取每日精选列表。
	 */
	private void getNewsListFromWeb(String date, int time, Handler handler) {
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getRecommentNews");
		params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		// Without a date, neither date nor time is sent, so time is then ignored.
		if (date != null) {
			params.put("date", date);
			params.put("time", String.valueOf(time));
		}
		String url = UrlUtility.getUrl("http://api.newsapp.example/focus/recommentNews", params);
		dataLoader.getData(url, context, new GetNewsListResult(handler));
	}
	

	class GetDetailNewsResult implements DataLoader.DataListener {

		private Handler handler;

		public GetDetailNewsResult(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onFinish(String source) {
			try {
				// 取出网络返回的正文
				JSONObject json = new JSONObject(source);
				// optJSONObject gives null when "content" is missing or is not an object, and that
				// null is passed to the parser as is.
				JSONObject contentJson = json.optJSONObject("content");

				// 解析返回的JSON，转成对象
				RecommentInfo recommentInfo = RecommentInfo
						.createContentInfoFromJSON(contentJson);
				ResultDTO<RecommentInfo> result = new ResultDTO<RecommentInfo>(
						recommentInfo, true, source);

				// 回传到主界面，显示
				Message msg = handler.obtainMessage();
				msg.what = REQUEST_OK;
				msg.obj = result;
				handler.sendMessage(msg);

				List<RecommentInfo> list = new ArrayList<RecommentInfo>();
				list.add(recommentInfo);
				// The UI message goes out before the save starts, so display does not wait for the
				// database write; the day fields are passed as null, 0 and null.
				RecommentInfoTask task = new RecommentInfoTask(context, null, 0, null, list);
				Thread t = new Thread(task);
				t.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			// Failure posts REQUEST_FAIL with a ResultDTO whose data is null and whose third field
			// carries DataLoader's failure text.
			ResultDTO<RecommentInfo> result = new ResultDTO<RecommentInfo>(null,
					false, msg);
			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
		}

	}

	class GetNewsListResult implements DataLoader.DataListener {

		private Handler handler;

		public GetNewsListResult(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onFinish(String source) {
			try {
				// 取出网络返回的正文
				JSONObject json = new JSONObject(source);
				// getJSONArray throws when "list" is missing or is not an array; that lands in the
				// outer catch, so nothing is posted or saved.
				JSONArray contentArray = json.getJSONArray("list");

				// 解析返回的JSON集合，转成集合对象
				List<RecommentInfo> list = RecommentInfo.parseJSONArrayToList(contentArray);
				JSONObject dataJson = new JSONObject();
				try {
					// dayInfo is rebuilt from the reply's top-level date, time and coverImg;
					// missing keys become "" or 0 through the opt calls.
					JSONObject dayInfo = new JSONObject();
					dayInfo.put("date", json.optString("date"));
					dayInfo.put("time", json.optInt("time"));
					dayInfo.put("coverImg", json.optString("coverImg"));
					dataJson.put("dayInfo", dayInfo);
					dataJson.put("list", list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 回传到主界面，显示
				handler.sendMessage(handler.obtainMessage(REQUEST_OK, dataJson));
				
				// The save runs on its own thread after the message is posted and receives the
				// same parsed list that was sent to the handler.
				RecommentInfoTask task = new RecommentInfoTask(context, json.optString("date"), json.optInt("time"), json.optString("coverImg") ,list);
				Thread t = new Thread(task);
				t.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			ResultDTO<RecommentInfo> result = new ResultDTO<RecommentInfo>(null,
					false, msg);
			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
		}

	}


	public final static int FROM_WEB = 1;
	public final static int FROM_LOCAL = 0;
	public final static int REQUEST_OK_LOCAL = 101;
	public final static int REQUEST_OK_WEB = 102;
	/**
	 * These are the only msg.what values this class posts; RESULT_OK in UserInfoManager uses the
	 * same number, 10.
	 */
	public final static int REQUEST_OK = 10;
	public final static int REQUEST_FAIL = 11;

}
