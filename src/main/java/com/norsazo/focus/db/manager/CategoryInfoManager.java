/*
 * Asks the server for recommended categories and sends them to a caller's Handler, with website
 * entries merged in ahead of the plain categories. getCategory builds the request and hands a
 * GetTagListener to DataLoader, so the result arrives later in onFinish. onFinish parses the JSON,
 * posts the merged list as a RESULT_OK message, and then starts a TagInfoTask thread with only the
 * parsed categories. One instance is shared through getInstance and keeps the category service
 * built over the local database.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.CategoryInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.db.service.CategoryInfoService;
import com.norsazo.focus.db.service.impl.CategoryInfoServiceImpl;
import com.norsazo.focus.db.task.TagInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.UrlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取List，对List存取数据库的封装
 * 
 * */
public class CategoryInfoManager {

	private CategoryInfoService tagInfoservice;
	/**
	 * Created by the first getInstance call with that call's context and returned from then on, so
	 * contexts passed in later calls are ignored.
	 */
	private static CategoryInfoManager manager;
	private DBManager dbManager;
	private Context context;

	/**
	 * The "what" code of the message that carries the merged category list to the handler.
	 */
	public final static int RESULT_OK = 10;

	public CategoryInfoManager(Context context) {
		this.context = context;
		dbManager = DBManager.getInstance(context, "diguFocusDB");
		tagInfoservice = new CategoryInfoServiceImpl(dbManager);
	}

	public static CategoryInfoManager getInstance(Context context) {
		if (manager == null) {
			manager = new CategoryInfoManager(context);
		}
		return manager;
	}

	/**
	 * Sends fixed values: typeNumber 20, tagNumber 5, imageSize 100. The method returns before any
	 * message is posted, because the response is handled in GetTagListener.onFinish.
	 */
	public void getCategory(Handler handler) {
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("typeNumber", "20");
		params.put("tagNumber", "5");
		params.put("imageSize", "100");
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/getRegRecommand", params);
		dataLoader.getData(url, context, new GetTagListener(handler));
	}

	public CategoryInfoService getTagInfoService() {
		return tagInfoservice;
	}

	public void setTagInfoService(CategoryInfoService tagInfoService) {
		this.tagInfoservice = tagInfoService;
	}

	class GetTagListener implements DataLoader.DataListener {
		private Handler handler;

		public GetTagListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				JSONArray tagArray = json.getJSONArray("list");
				// "websiteList" is optional and gives null when absent, but "list" must be
				// present. Without "list", getJSONArray throws, the catch below swallows the
				// error, and the handler gets no message at all.
				JSONArray websiteArray = json.optJSONArray("websiteList");
				List<WebsiteInfo> websiteList = WebsiteInfo.parseJSONOArrayToWebsite(websiteArray);
				List<CategoryInfo> tagInfos = CategoryInfo.parseJSONOArrayToCategory(tagArray);
				// 返回关注的json串 需要封装为 List<CategoryInfo>
				ResultDTO<List<CategoryInfo>> result = new ResultDTO<List<CategoryInfo>>(tagInfos, true, null);
				List<CategoryInfo> list = result.getObj();
				List<CategoryInfo> obj = new ArrayList<CategoryInfo>();
				// Each website becomes a CategoryInfo marked type 1 and goes first. For example, 2
				// websites and 3 categories give a 5-item list with the websites at indices 0 and
				// 1.
				if (websiteList != null && websiteList.size() > 0) {
					for (WebsiteInfo info : websiteList) {
						CategoryInfo category = new CategoryInfo();
						category.setType(1);
						category.setCategoryId(info.getCategoryId());
						category.setCategoryImg(info.getWebsiteImg());
						category.setCategoryName(info.getWebsitename());
						category.setFocusId(info.getFocusId());
						obj.add(category);
					}
				}
				obj.addAll(list);
				Message msg = handler.obtainMessage();
				msg.what = RESULT_OK;
				msg.obj = obj;
				handler.sendMessage(msg);
				// The task gets tagInfos rather than obj, so the website-derived entries are left
				// out. It runs on a new thread, started only after the message has been posted.
				TagInfoTask task = new TagInfoTask(context, tagInfos);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			try {
				// The loader gives an empty text on any failure, shown as 请求出错!; a JSON failure
				// text shows its "msg" field.
				Toast.makeText(context, msg.equals("") ? "请求出错!" : new JSONObject(msg).getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
