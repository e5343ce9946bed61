/*
 * Pages friends circle entries to a Handler, preferring the local store unless told otherwise.
 * When isNet is false and type is not BaseListActivity.REFRESH, getFriendsCircleList reads up to
 * limit stored entries for lastId, fills in each entry's ContentInfo through ContentInfoManager,
 * and posts REQUEST_OK_LOCAL. In every other case, including an empty local page, it asks the
 * server and GetListResult answers. A server list is also handed to FriendsCircleInfoTask on a new
 * thread after being posted.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norsazo.focus.activity.base.BaseListActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FriendsCircleContentInfo;
import com.norsazo.focus.db.service.FriendsCircleInfoService;
import com.norsazo.focus.db.service.impl.FriendsCircleInfoServiceImpl;
import com.norsazo.focus.db.task.FriendsCircleInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.UrlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleInfoManager {

	public final static int REQUEST_OK=10;// 网络请求成功
	public final static int REQUEST_FAIL=11;// 网络请求失败
	public final static int REQUEST_OK_LOCAL=12;// 本地数据读取成功
	
	private static FriendsCircleInfoManager friendsCircleInfoManager=null;
	/**
	 * dbManager is static but is assigned anew by each construction through the Context
	 * constructor.
	 */
	private static DBManager dbManager=null;
	private FriendsCircleInfoService friendsCircleInfoService;
	private Context context;
	

	private FriendsCircleInfoManager(){
		
	}
	private FriendsCircleInfoManager(Context context){
		dbManager=DBManager.getInstance(context, "diguFocusDB");
		friendsCircleInfoService = new FriendsCircleInfoServiceImpl(dbManager);
		this.context=context; 
	}
	
	/**
	 * The shared instance keeps the Context from the first call; later Context arguments are
	 * ignored.
	 */
	public static FriendsCircleInfoManager getInstance(Context context){
		if(friendsCircleInfoManager==null){
			friendsCircleInfoManager=new FriendsCircleInfoManager(context);
		}
		return friendsCircleInfoManager;
	}
	
	public FriendsCircleInfoService getFriendsCircleInfoService() {
		return friendsCircleInfoService;
	}
	public void setFriendsCircleInfoService(FriendsCircleInfoService friendsCircleInfoService){
		this.friendsCircleInfoService = friendsCircleInfoService;
	}
	
	/**
	 * 
	 * @param handler
	 * @param lastId 最后一条的id
	 * @param limit 加载的数量
	 * @param type 操作类型
	 * @param isNet 是否直接从网络获取
	 */
	public void getFriendsCircleList(Handler handler,int lastId,int limit,int type,boolean isNet){
		List<FriendsCircleContentInfo> list = null;
		if(!isNet && type!=BaseListActivity.REFRESH){
			// A limit of 0 or less skips the local read, so the request goes to the server with
			// that pageSize.
			if(limit>0){
				list = friendsCircleInfoService.getCircleContentList(lastId, limit);
			}
			if(list!=null&&list.size()>0){
				// ids is built in list order, so index j in ids and index j in list refer to the
				// same entry.
				List<Integer> ids = new ArrayList<Integer>();
				for(FriendsCircleContentInfo friendsCircleContentInfo:list){
					ids.add(friendsCircleContentInfo.getContentId());
				}
				List<ContentInfo> listContent = ContentInfoManager.getInstance(context).getContentInfoService().getContentListByIds(ids);
				// Each loaded ContentInfo is matched against every id: if the page holds content
				// ids 7 and 3 and the lookup returns 3 then 7, content 3 goes to list[1] and 7 to
				// list[0]; entries sharing an id both get it.
				for(int i=0;i<listContent.size();i++){
					ContentInfo content = listContent.get(i);
					for(int j=0;j<ids.size();j++){
						if(content.getContentId()==ids.get(j)){
							list.get(j).setContentInfo(content);;
						}
					}
				}
				// arg1 is the comment id of the last local entry, the same kind of id the server
				// request sends as lastCommentId.
				int iLastId = list.get(list.size()-1).getCommentId();
				Message msg = handler.obtainMessage();
				msg.what = REQUEST_OK_LOCAL;
				msg.obj = list;
				msg.arg1 = iLastId;
				msg.arg2 = type;
				handler.sendMessage(msg);
				// Returning here keeps the server request below from running once a local page was
				// posted.
				return;
			}
		}
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("method", "queryList");
		param.put("lastCommentId", String.valueOf(lastId));
		param.put("pageSize", String.valueOf(limit));
		param.put("picSize", String.valueOf(Constant.imageDetailPicSize));
		String url=UrlUtility.getUrl("http://api.sample.example/focus/friendsCircle", param);
		dataLoader.getData(url, context, new GetListResult(handler, type));
	}
	class GetListResult implements DataLoader.DataListener{
		private Handler handler;
		private int actionType;
		
		public GetListResult(Handler handler,int actionType) {
			this.handler = handler;
			this.actionType = actionType;
		}

		@Override
		public void onFinish(String msg) {
			try {
				JSONObject json = new JSONObject(msg);
				// A reply without lastId puts 0 in arg1.
				int lastId = json.optInt("lastId",0);
				List<FriendsCircleContentInfo> list = FriendsCircleContentInfo.parseJSONArrayToList(json.getJSONArray("list"));
				handler.sendMessage(handler.obtainMessage(REQUEST_OK, lastId, actionType, list));
				FriendsCircleInfoTask task = new FriendsCircleInfoTask(context, list);
				Thread thread = new Thread(task);
				thread.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFail(String msg) {
			Message message=handler.obtainMessage();// 重新获取消息对象
			message.what=REQUEST_FAIL;
			// A failure carries no list and arg2 is 0, so the caller's type is not passed back.
			message.obj=null;
			message.arg1 = 0;
			message.arg2 = 0;
			handler.sendMessage(message);
		}
		
	}
}
