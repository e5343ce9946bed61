/*
 * Gets article content either from the local database through ContentInfoService or from the
 * server through DataLoader, and delivers every result as a Handler message. Each network method
 * fills a parameter map, builds the URL with UrlUtility.getUrl, and passes one of the inner
 * listeners. The listeners parse the JSON and post REQUEST_OK, REQUEST_OK_WEB or REQUEST_FAIL,
 * with the payload in obj and, for most of them, the caller's actionType in arg1.
 * GetScanListResult also writes paging state into MyLikeActivity.lastCommentId. The singleton
 * keeps the service and the context from the first getInstance call.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norsazo.focus.activity.scan.MyLikeActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.service.ContentInfoService;
import com.norsazo.focus.db.service.impl.ContentInfoServiceImpl;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.NetworkUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文章内容信息管理类
 * 
 */
public class ContentInfoManager {

	/**
	 * REQUEST_OK and REQUEST_FAIL are the message codes used by the network listeners and by the
	 * database shortcuts in getContentInfo.
	 */
	public final static int REQUEST_OK = 10;
	public final static int REQUEST_FAIL = 11;

	/**
	 * REQUEST_OK_LOCAL is posted only by the database branch of getTagDetailContent.
	 * REQUEST_OK_WEB is posted by GetContentListResult when saveCoverImg is true.
	 */
	public final static int REQUEST_OK_LOCAL = 101; // 本地获取文章成功
	public final static int REQUEST_OK_WEB = 102;

	/**
	 * getTagDetailContent compares fromType only with FROM_LOCAL, so any other value, not just
	 * FROM_WEB, takes the server path.
	 */
	public final static int FROM_LOCAL = 0; // 来自数据库
	public final static int FROM_WEB = 1; // 来自网络

	private static ContentInfoManager contentInfoManager = null;
	private static DBManager dbManager = null;
	private Context context;

	private ContentInfoManager() {
	}

	private ContentInfoManager(Context context) {
		dbManager = DBManager.getInstance(context, "diguFocusDB");
		contentInfoService = new ContentInfoServiceImpl(dbManager);
		this.context = context;
	}

	public static ContentInfoManager getInstance(Context context) {
		if (contentInfoManager == null) {
			contentInfoManager = new ContentInfoManager(context);
		}
		return contentInfoManager;
	}

	public ContentInfoService getContentInfoService() {
		return contentInfoService;
	}

	public void setContentInfoService(ContentInfoService contentInfoService) {
		this.contentInfoService = contentInfoService;
	}

	/**
	 * Assigned in the constructor. Calling setContentInfoService swaps it for every later call on
	 * the shared instance.
	 */
	private ContentInfoService contentInfoService;

	/**
	 * 获取内容详情，本地有完整内容时直接返回，否则从网络获取
	 * */
	public void getContentInfo(Handler handler, int userId, int contentId) {
		ContentInfo contentInfo = null, shareInfo = null;
		// A contentId of 0 or less skips the lookup, leaving contentInfo null and forcing the
		// network path.
		if (contentId > 0) { // 文章内容有没有取过
			List<ContentInfo> list = contentInfoService.getContentListByIds(Arrays.asList(contentId));
			if (list != null && list.size() > 0) {
				contentInfo = list.get(0);
			}
		}
		if (userId > 0 && contentInfo != null) { // 有没有取过分享信息
			shareInfo = contentInfoService.getShareContent(userId, contentId);
		}

		if (contentInfo != null && contentInfo.getContent() != null && !contentInfo.getContent().trim().equals("")
				&& shareInfo != null && userId > 0) { // 数据库有文章和分享信息
			// The share details are copied onto the article so that the handler receives a single
			// ContentInfo, shaped like a server detail result.
			contentInfo.setGroupContentId(shareInfo.getGroupContentId());
			contentInfo.setUserId(userId);
			contentInfo.setGroupId(shareInfo.getGroupId());
			contentInfo.setShareTime(shareInfo.getShareTime());
			contentInfo.setUserName(shareInfo.getUserName());
			contentInfo.setUserHead(shareInfo.getUserHead());
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(contentInfo, true, null);
			Message msg = handler.obtainMessage();
			msg.what = REQUEST_OK; // 直接返回，不访问网络
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (contentInfo != null && contentInfo.getContent() != null
				&& !contentInfo.getContent().trim().equals("") && userId <= 0) { // 数据库有文章，且格式正确
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(contentInfo, true, null);
			Message msg = handler.obtainMessage();
			msg.what = REQUEST_OK; // 远离网络
			msg.obj = result;
			handler.sendMessage(msg);
		} else { // 只好去网络了
			DataLoader dataLoader = new DataLoader();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "getDetailContent");
			params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
			// When userId > 0, the same contentId is also sent as groupContentId.
			if (userId > 0) {// 如果不是从我的文章列表进入，不需要传groupContentId
				params.put("groupContentId", String.valueOf(contentId));
			}
			params.put("contentId", String.valueOf(contentId));
			String url = UrlUtility.getUrl("http://api.focusapp.example/focus/content", params);
			dataLoader.getData(url, context, new GetContentResult(handler));
		}
	}

	/* 从main进入，通过tag或文章来源得到内容(网站焦点也是这里) */
	public void getTagDetailContent(int pageId, int pageSize, int actionType, String type, String tagName,
			int focusId, int websiteId, Handler handler, int fromType, String startTime, String endTime) {
		// A pageId of 0 or less does nothing at all, and no message is sent.
		if (pageId > 0) {
			if (fromType == FROM_LOCAL) {// 从数据库中获取
				NetworkUtils.isConnect(context);
				List<ContentInfo> list = contentInfoService.getContentListByTag(pageId, tagName, pageSize, startTime,
						endTime);
				// An empty or null local result sends no message, so the caller hears nothing back
				// from the database path.
				if (list != null && list.size() > 0) {
					handler.sendMessage(handler.obtainMessage(REQUEST_OK_LOCAL, actionType, 0, list));
				}
			} else {// 从服务器获取
				DataLoader dataLoader = new DataLoader();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "searchContent");
				params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
				// Spaces are removed from the tag, so "Ab Cd" is sent as "AbCd".
				params.put("tag", tagName.replace(" ", "")); // 去掉空格
				if (focusId > 0) {
					params.put("focusId", String.valueOf(focusId));
				}
				params.put("websiteId", String.valueOf(websiteId));
				params.put("pageId", String.valueOf(pageId));
				params.put("pageSize", pageSize + "");

				// For a "local" tag containing a space, the text before the first space is sent as
				// province and the next part as city. For example, "A B C" gives province "A" and
				// city "B".
				if (type.equals("local") && !tagName.equals("") && tagName.contains(" ")) { // 地区标签为"省 市"，中间有空格
					String[] tagNameArr = tagName.split(" ");
					if (tagNameArr.length > 1) {
						params.put("province", tagName.split(" ")[0]);
						params.put("city", tagName.split(" ")[1]);
					}
				}

				// 文章图片的大小
				// 普通文章列表界面
				params.put("imageWidth", String.valueOf(Constant.contentListWidth));
				params.put("imageHeight", String.valueOf(Constant.contentListHeight));
				// Times are sent only when both are given, with spaces turned into %20 here before
				// the URL is built.
				if (startTime != null && endTime != null) {// "yyyy-MM-dd HH:mm:ss"
					params.put("startTime", startTime.replace(" ", "%20"));
					params.put("endTime", endTime.replace(" ", "%20"));
				}
				String url = UrlUtility.getUrl("http://api.focusapp.example/focus/content", params);
				// saveCoverImg is true, so a successful reply is posted as REQUEST_OK_WEB rather
				// than REQUEST_OK.
				dataLoader.getData(url, context,
						new GetContentListResult(handler, tagName, actionType, true));
			}
		}
	}

	/* 得到我的文章 */
	public void getMyMagazineContent(int lastId, int actionType, int magazineId, Handler handler) {
		// The reply goes to GetCollectListResult, which posts the list with actionType in arg1 and
		// the server's next lastId in arg2 for paging.
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getCollection");
		params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		params.put("magazineId", magazineId + "");
		params.put("lastId", lastId + "");
		// 我的收藏
		params.put("imageWidth", String.valueOf(Constant.contentListWidth));
		params.put("imageHeight", String.valueOf(Constant.contentListHeight));
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/collection", params);
		dataLoader.getData(url, context, new GetCollectListResult(handler, "", actionType, false));
	}

	/**
	 * 获取我的文章
	 * */
	public void getMyContent(int lastId, Handler handler) {
		// Asks for 20 items with no picture or image sizes. On failure, GetMyContentListener only
		// shows a toast and posts no REQUEST_FAIL message.
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getCollection");
		params.put("count", "20");
		params.put("lastId", String.valueOf(lastId));
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/collection", params);
		dataLoader.getData(url, context, new GetMyContentListener(handler));
	}

	/**
	 * Pages by lastId and count. The reply goes through GetScanListResult, the same listener that
	 * getMyLike uses.
	 */
	public void getScanContent(int actionType, Handler handler, int lastId, int count) {
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getNews");
		params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		params.put("imageWidth", String.valueOf(Constant.scanImageWidth)); // 显示的图片
																										// 宽度
		params.put("imageHeight", String.valueOf(Constant.scanImageHeight));
		params.put("count", String.valueOf(count));
		params.put("lastId", String.valueOf(lastId));
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/friendsScan", params);
		dataLoader.getData(url, context, new GetScanListResult(handler, actionType));
	}

	/**
	 * 扫一扫热点
	 * @param actionType
	 * @param handler
	 * @param friendsLastTime
	 * @param recommendLastTime
	 * @param count
	 */
	public void getFriendsCommentContent(int actionType, Handler handler, long friendsLastTime, long recommendLastTime,
			int count) {
		// The friends feed and the recommendation feed are paged by separate timestamps, and both
		// are sent on each request.
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getFriendsComment");
		params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		params.put("imageWidth", String.valueOf(Constant.scanImageWidth)); // 显示的图片
																										// 宽度
		params.put("imageHeight", String.valueOf(Constant.scanImageHeight));
		params.put("count", String.valueOf(count));
		params.put("friendsLastTime", String.valueOf(friendsLastTime));
		params.put("recommendLastTime", String.valueOf(recommendLastTime));
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/friendsScan", params);
		dataLoader.getData(url, context, new GetFriendsCommentContentListResult(handler, actionType));
	}

	/**
	 * Passes the whole response JSONObject to the handler without reading any fields. If the text
	 * is not valid JSON, no message is sent.
	 */
	class GetFriendsCommentContentListResult implements DataLoader.DataListener {
		private Handler handler;
		private int actionType;

		public GetFriendsCommentContentListResult(Handler handler, int actionType) {
			this.handler = handler;
			this.actionType = actionType;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				handler.sendMessage(handler.obtainMessage(REQUEST_OK, actionType, 0, json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			// Every failure posts REQUEST_FAIL with a ResultDTO holding the loader's message, then
			// shows a fixed toast.
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(null, false, msg);
			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
			Toast.makeText(context, "请求出错!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取我喜欢的文章
	 * @param lastCommentId
	 * @param actionType
	 * @param handler
	 */
	public void getMyLike(String lastCommentId, int actionType, Handler handler) {
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getMyLike");
		params.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		// The value named lastCommentId is sent as the lastCommentTime parameter.
		params.put("lastCommentTime", lastCommentId);
		String url = UrlUtility.getUrl("http://api.focusapp.example/focus/friendsScan", params);
		dataLoader.getData(url, context, new GetScanListResult(handler, actionType));
	}

	class GetScanListResult implements DataLoader.DataListener {
		private Handler handler;
		private int actionType;

		public GetScanListResult(Handler handler, int actionType) {
			this.handler = handler;
			this.actionType = actionType;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				// "list" is parsed before any branch is chosen, so a reply without "list" throws,
				// is swallowed, and sends nothing, even when newCommonLikesCount is present.
				JSONArray contentArray = json.getJSONArray("list");
				List<ContentInfo> list = ContentInfo.parseJSONArrayToList(context, "", contentArray, true);
				// With both lastCommentTime and hasMore present, the time is stored for the next
				// getMyLike call and the list is posted. With newCommonLikesCount present instead,
				// the raw JSON is posted in place of the list. Otherwise the list is posted and
				// the stored cursor is set to "-1".
				if (json.has("lastCommentTime") && json.has("hasMore")) {
					MyLikeActivity.lastCommentId=json.optString("lastCommentTime");
					handler.sendMessage(handler.obtainMessage(REQUEST_OK, actionType, 0, list));
				} else if(json.has("newCommonLikesCount")){
					handler.sendMessage(handler.obtainMessage(REQUEST_OK, actionType, 0, json));
				} else {
					handler.sendMessage(handler.obtainMessage(REQUEST_OK, actionType, 0, list));
					MyLikeActivity.lastCommentId="-1";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(null, false, msg);
			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
			Toast.makeText(context, "请求出错!", Toast.LENGTH_SHORT).show();
		}
	}

	class GetContentResult implements DataLoader.DataListener {
		private Handler handler;

		public GetContentResult(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				ContentInfo contentInfo = ContentInfo.createContentInfoFromJSON(json);
				// The raw response text goes into the ResultDTO's third argument alongside the
				// parsed article.
				ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(contentInfo, true, source);
				Message msg = handler.obtainMessage();
				msg.what = REQUEST_OK;
				msg.obj = result;
				handler.sendMessage(msg);
				// The single article is wrapped in a one-element array and run through
				// parseJSONArrayToList, the same path the list listeners use.
				JSONArray list = new JSONArray();
				list.put(json);
				ContentInfo.parseJSONArrayToList(context, "", list, true);
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON is reported through onFail, with the raw text as
				// the message, so the handler gets REQUEST_FAIL.
				onFail(source);
			}
		}

		@Override
		public void onFail(String msg) {
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(null, false, msg);
			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
			Toast.makeText(context, "请求出错!", Toast.LENGTH_SHORT).show();
		}
	}

	/* 根据标签或内容来源获取到文章列表 */
	class GetContentListResult implements DataLoader.DataListener {
		private Handler handler;
		private String tagName;
		private int actionType;
		/**
		 * In this class saveCoverImg only selects the message code: REQUEST_OK_WEB when true,
		 * REQUEST_OK when false.
		 */
		private boolean saveCoverImg = false;

		public GetContentListResult(Handler handler, String tagName, int actionType, boolean saveCoverImg) {
			this.handler = handler;
			this.actionType = actionType;
			this.tagName = tagName;
			this.saveCoverImg = saveCoverImg;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				JSONArray contentArray = json.getJSONArray("list");
				List<ContentInfo> list = ContentInfo.parseJSONArrayToList(context, tagName, contentArray, true);
				if (saveCoverImg) {
					handler.sendMessage(handler.obtainMessage(REQUEST_OK_WEB, actionType, 0, list));
				} else {
					handler.sendMessage(handler.obtainMessage(REQUEST_OK, actionType, 0, list));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(null, false, msg);
			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
			Toast.makeText(context, "请求出错!", Toast.LENGTH_SHORT).show();
		}
	}

	/* 我的收藏文章列表 */
	class GetCollectListResult implements DataLoader.DataListener {
		private Handler handler;
		private String tagName;
		private int actionType;
		private boolean saveCoverImg;

		public GetCollectListResult(Handler handler, String tagName, int actionType, boolean saveCoverImg) {
			this.handler = handler;
			this.actionType = actionType;
			this.tagName = tagName;
			this.saveCoverImg = saveCoverImg;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject json = new JSONObject(source);
				JSONArray contentArray = json.getJSONArray("list");
				// optInt gives 0 when "lastId" is missing, so the handler then sees 0 in arg2.
				int lastId = json.optInt("lastId");
				List<ContentInfo> list = ContentInfo.parseJSONArrayToList(context, tagName, contentArray, true);
				handler.sendMessage(handler.obtainMessage(REQUEST_OK, actionType, lastId, list));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			ResultDTO<ContentInfo> result = new ResultDTO<ContentInfo>(null, false, msg);

			Message message = handler.obtainMessage();
			message.what = REQUEST_FAIL;
			message.obj = result;
			handler.sendMessage(message);
			Toast.makeText(context, "请求出错!", Toast.LENGTH_SHORT).show();
		}
	}

	class GetMyContentListener implements DataLoader.DataListener {
		private Handler handler;

		public GetMyContentListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onFinish(String source) {
			try {
				JSONObject jsonObject = new JSONObject(source);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				// A null tagName is passed here, while the other list listeners pass a string.
				List<ContentInfo> list = ContentInfo.parseJSONArrayToList(context, null, jsonArray, true);
				handler.sendMessage(handler.obtainMessage(REQUEST_OK, list));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFail(String msg) {
			try {
				// The only reaction to failure is a toast built from the "msg" field of a JSON
				// message. Text that is not JSON, or has no "msg" field, throws and is caught, so
				// nothing is shown and the handler hears nothing.
				Toast.makeText(context, new JSONObject(msg).getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
