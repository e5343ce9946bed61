/*
 * Loads the list of followed tags for a Handler, from the server or from the local store depending
 * on type. getMyFocus reads province and city from the digufocus preferences and, when online with
 * type NET or FIRST, sends them with the tag image sizes from Constant. GetMyFocusListener then
 * parses the reply's list and posts it with what set to that same type. Type LOCAL reads the
 * service instead and posts with what LOCAL, and any other case, such as NET while offline, posts
 * nothing.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.service.FocusTagInfoService;
import com.norsazo.focus.db.service.impl.FocusTagInfoServiceImpl;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.NetUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusTagInfoManager {

	public final static int RESULT_OK=10;// 网络数据看结果
	/**
	 * NET and FIRST lead to the same request; the handler tells them apart only by the what value
	 * echoed back.
	 */
	public static final int NET=100;// 从网络获取我的关注
	public static final int LOCAL=101;// 从本地获取
	public static final int FIRST=102;// 最初从服务器获取
	
	private static FocusTagInfoManager manager;
	private Context context;
	private DBManager dbManager;
	private FocusTagInfoService focusTagInfoService;
	
	public FocusTagInfoManager(Context context) {
		this.context=context;
		dbManager=DBManager.getInstance(context, "diguFocusDB");
		focusTagInfoService = new FocusTagInfoServiceImpl(dbManager);
		
	}
	/**
	 * The shared instance keeps the Context from the first call; later Context arguments are
	 * ignored.
	 */
	public static FocusTagInfoManager getInstance(Context context){
		if(manager==null){
			manager=new FocusTagInfoManager(context);
		}
		return manager;
	}
	/**
	 * 关注
	 */
	public void getMyFocus(Handler handler,int type){
		FocusApplication application=FocusApplication.getInstance();
		SharedPreferences sp=application.getSharedPreferences("digufocus", Context.MODE_PRIVATE);
		// Missing preferences give empty strings, which are still sent as the province and city
		// parameters.
		String province=sp.getString("province", "");
		String city=sp.getString("city", "");
		
		if(NetUtils.isNetworkAvailable(context)&&(type==NET||type==FIRST)){
			DataLoader dataLoader=new DataLoader();
			HashMap<String, String> param=new HashMap<String, String>();
			param.put("province", province);
			param.put("city", city);
			param.put("imageWidth", ""+Constant.focusTagWidth);
			param.put("imageHeight", ""+Constant.focusTagHeight);
			param.put("topImageWidth", ""+Constant.focusTagTopWidth);
			param.put("topImageHeight", ""+Constant.focusTagTopHeight);
			String url=UrlUtility.getUrl("http://api.sample.example/focus/myFocus", param);
			dataLoader.getData(url, context, new GetMyFocusListener(handler, type));
			
		}else if(type==LOCAL){
			List<FocusTagInfo> list=getFocusTagInfoService().getMyFocus();
			// obj is the bare list from the service, not wrapped in a result object.
			handler.sendMessage(handler.obtainMessage(LOCAL,list));
		}
	}
	/**
	 * 获取我的关注
	 *
	 */
	class GetMyFocusListener implements DataLoader.DataListener{
		private Handler handler;
		private int type;
		
		public GetMyFocusListener(Handler handler,int type) {
			this.handler=handler;
			this.type=type;
		}
		@Override
		public void onFinish(String msg) {
			try {
				JSONObject obj=new JSONObject(msg);
				JSONArray jsonArray = obj.getJSONArray("list");
				List<FocusTagInfo> list=FocusTagInfo.parseJSONArrayToInfo(jsonArray);
				handler.sendMessage(handler.obtainMessage(type, list));
			} catch (Exception e) {
				// A reply that does not parse is only printed, so the handler gets no message.
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String msg) {
			// Failures never reach the handler; a toast is shown only when the body is JSON with a
			// msg field.
			try {
				JSONObject obj=new JSONObject(msg);
				String errorMsg=obj.getString("msg");
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
	};
	public FocusTagInfoService getFocusTagInfoService() {
		return focusTagInfoService;
	}
	public void setFocusTagInfoService(FocusTagInfoService focusTagInfoService) {
		this.focusTagInfoService = focusTagInfoService;
	}
	
}
