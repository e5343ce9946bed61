/*
 * Lists message summaries per group from one of two sources. The local source builds them from
 * storage and adds each group's latest chat message, cached group info and member list; the
 * network source fetches them from the message API. Either way the list is posted to the caller's
 * Handler with the flag as what and the list as obj. A network fetch also passes the list to a
 * MsgInfoTask on a new thread.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.service.MsgInfoService;
import com.norsazo.focus.db.service.impl.MsgInfoServiceImpl;
import com.norsazo.focus.db.task.MsgInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgInfoManager {
	
	private static MsgInfoManager manager ;
	
	private Context context ;
	private DBManager dbManager ;
	private MsgInfoService msgInfoService ;
	
	public MsgInfoManager(Context context){
		
		this.context = context ;
		dbManager = DBManager.getInstance(context, "diguFocusDB");
		msgInfoService = new MsgInfoServiceImpl(dbManager,context);
	}
	
	public static MsgInfoManager getInstance(Context context){
		
		if(manager == null){
			manager = new MsgInfoManager(context);
		}
		
		return manager ;
	}
	
	/**
	 * Chooses the source by flag; any value other than the two constants does nothing and posts no
	 * message.
	 */
	public void getMsgInfoList(final Handler handler , final int flag){
		
		if(flag == GETMSGINFO_LOCAL){
			
			List<MsgInfo> list = msgInfoService.getMsgInfoList();
			
			if(list != null && list.size() > 0){
				
				
				for(MsgInfo msgInfo : list){
					
					// Each item is enriched in its own try, so a bad item leaves only that item
					// partly filled while the loop goes on.
					try {
						
						int groupId = msgInfo.getGroupId();
						
						// latest chat message of the group
						List<GroupChatModel> groupChatModels = GroupChatManager.getInstance(context).getMyHistoryMsg(groupId, null, 1);
						
						if(groupChatModels != null && groupChatModels.size() > 0){
							
							msgInfo.setChatModel(groupChatModels.get(0));
						}
							
						List<GroupInfo> groupInfoList = GroupInfoManager.getInstance(context).getGroupInfoService().getGroupById(groupId);
					        
						if(groupInfoList != null && groupInfoList.size() > 0){
					        	
							msgInfo.setGroupInfo(groupInfoList.get(0));
							// memberString is parsed as a JSON array; a null or malformed string
							// throws and is logged.
							msgInfo.setUserList(UserInfo.parseJSONArrayToList(new JSONArray(groupInfoList.get(0).getMemberString())));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				
				
			}
			
			// Posted even when the list is null or empty.
			handler.sendMessage(handler.obtainMessage(flag, list));
			
		}
		else if(flag == GETMSGINFO_NET){
			
			DataLoader dl = new DataLoader();
	        HashMap<String,String> params = new HashMap<String,String>();
	        
	        // No query parameters are added to this request.
	        String url = UrlUtility.getUrl("http://api.focusapp.example/focus/msg", params);
	        
	        dl.getData(url, context, new DataLoader.DataListener() {
				
				@Override
				public void onFinish(String source) {
					
					try {
						JSONObject json = new JSONObject(source);
						JSONArray array = json.getJSONArray("list");
						
						List<MsgInfo> list = MsgInfo.parseJSONArrayToList(array);
						
						MsgInfoTask infoTask = new MsgInfoTask(context, list);
						Thread t = new Thread(infoTask);
						t.start();
						
						// A JSON error while parsing skips both the task and this message.
						handler.sendMessage(handler.obtainMessage(GETMSGINFO_NET, list));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(String msg) {
					
					try {
						JSONObject json = new JSONObject(msg);
						// optString yields empty toast text rather than throwing when msg is
						// missing.
						Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			
		}
		
	}
	
	public void clearUnReadMsg(int groupId){
		
		msgInfoService.clearUnReadMsg(groupId);
		
	}
	
	public MsgInfoService getMsgInfoService() {
		return msgInfoService;
	}

	public void setMsgInfoService(MsgInfoService msgInfoService) {
		this.msgInfoService = msgInfoService;
	}

	public int getUnReadMsgCount(){
		
		return msgInfoService.getUnReadMsgCount();
		
		
	}
	
	public MsgInfo  getMsgInfoByGroupId(int groupId){
		
		return msgInfoService.getMsgInfoByGroupId(groupId);
		
	}
	
	public void updateMsgInfo(MsgInfo info){
		
		msgInfoService.updateMsgInfo(info);
		
	}
	
	/**
	 * Flag values, also used as the what of the posted Message.
	 */
	public final static int GETMSGINFO_NET = 102 ;
	public final static int GETMSGINFO_LOCAL = 101 ;

}
