/*
 * Supplies friend activity entries to a Handler, either from the local store or from the server.
 * getDynamic first asks the DynamicInfoService for up to count entries for lastTime, and posts
 * them directly only when it finds some and the device is offline; otherwise it sends a request
 * and GetDynamicListener handles the reply. Every message posted carries the caller's type in what
 * and a ResultDTO in obj, so one Handler can serve several kinds of load.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.service.DynamicInfoService;
import com.norsazo.focus.db.service.impl.DynamicInfoServiceImpl;
import com.norsazo.focus.db.task.DynamicInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.NetUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicInfoManager {

	public final static int RESULT_OK=10;// 网络数据看结果
	/**
	 * LOAD, LOADMORE and REFRESH are values a caller can pass as type; the code only echoes that
	 * value back as the message's what.
	 */
	public static final int LOAD=11;// 读取好友动态
	public static final int LOADMORE=12;// 加载更多好友动态
	public static final int REFRESH=13;// 下拉刷新好友动态
	
	private static DynamicInfoManager manager;
	private Context context;
	private DBManager dbManager;
	private DynamicInfoService dynamicInfoService;
	public DynamicInfoManager(Context context) {
		this.context=context;
		dbManager=DBManager.getInstance(context, "diguFocusDB");
		dynamicInfoService=new DynamicInfoServiceImpl(dbManager);
	}
	/**
	 * Not synchronized; the Context from the first call is stored and used for network calls,
	 * toasts and the background task, and Context arguments on later calls are ignored.
	 */
	public static DynamicInfoManager getInstance(Context context){
		if(manager==null){
			manager=new DynamicInfoManager(context);
		}
		return manager;
	}
	/**
	 * 读取动态
	 * 有本地数据且无网络时使用本地数据，否则从网络获取
	 */
	public void getDynamic(Handler handler,int type,String lastTime,int count){
		List<DynamicInfo> dynamicList=null;
		List<DynamicInfo> list=dynamicInfoService.getDynamic(lastTime, count);
		if(list!=null&&list.size()>0){
			dynamicList=list;
		}
		// Local entries win only when offline: with 5 stored entries and a connection the server
		// is still asked, and with no stored entries the request is made even offline.
		if(dynamicList==null||NetUtils.isNetworkAvailable(context)){
			DataLoader dataLoader=new DataLoader();
			HashMap<String, String> param=new HashMap<String, String>();
			// Every space is removed from lastTime before it goes into the query; a null lastTime
			// throws a NullPointerException here.
			param.put("lastTime", lastTime.replace(" ", ""));
			param.put("count", String.valueOf(count));
			String url=UrlUtility.getUrl("http://api.sample.example/focus/friendsDynamic", param);
			dataLoader.getData(url, context, new GetDynamicListener(handler, type));
		}else{
			ResultDTO<List<DynamicInfo>> result=new ResultDTO<List<DynamicInfo>>(dynamicList, true, null);
			Message msg=handler.obtainMessage();
			msg.what=type;
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	/**
	 * 读取动态
	 */
	class GetDynamicListener implements DataLoader.DataListener{
		private Handler handler;
		private int actionType;
		
		public GetDynamicListener(Handler handler,int type) {
			this.handler=handler;
			this.actionType=type;
		}

		@Override
		public void onFinish(String msg) {
			// The handler gets the list before the background thread stores it, so the UI does not
			// wait on the database. A parse failure is reported as a failed request.
			try {
				JSONObject obj=new JSONObject(msg);
				JSONArray dynamicArray = obj.getJSONArray("list");
				List<DynamicInfo> dynamicList=DynamicInfo.parseJSONArrayToList(dynamicArray);
				ResultDTO<List<DynamicInfo>> result=new ResultDTO<List<DynamicInfo>>(dynamicList, true, null);
				Message msg2=handler.obtainMessage();
				msg2.what=actionType;
				msg2.obj=result;
				handler.sendMessage(msg2);
				DynamicInfoTask dynamicInfoTask = new DynamicInfoTask(context,dynamicList);
				Thread thread=new Thread(dynamicInfoTask);
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
				// The raw response body is passed on, so the toast in onFail can show a message
				// only if the body itself has a msg field.
				onFail(msg);
			}
		}

		@Override
		public void onFail(String msg) {
			// The handler gets the request's type with no list, as when nothing came back.
			handler.sendMessage(handler.obtainMessage(actionType, new ResultDTO<List<DynamicInfo>>(null, false, msg)));
			// The toast appears only when msg is JSON with a string msg field; anything else is
			// printed and dropped, after the handler has already been told.
			try {
				JSONObject obj=new JSONObject(msg);
				String errorMsg=obj.getString("msg");
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public DynamicInfoService getDynamicInfoService() {
		return dynamicInfoService;
	}
	/**
	 * A replacement service is used by later getDynamic calls for the local read.
	 */
	public void setDynamicInfoService(DynamicInfoService dynamicInfoService) {
		this.dynamicInfoService = dynamicInfoService;
	}
	
}
