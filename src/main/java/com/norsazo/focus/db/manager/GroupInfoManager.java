/*
 * Loads group lists and single groups from the local cache or from the group API, and delivers
 * them to a Handler as a Message with what set to RESULT_OK and a ResultDTO as obj. The cache is
 * used only when it holds data and the device is offline; with a network the server is always
 * asked. GetGroupListener posts the parsed groups and then writes them back through a
 * GroupInfoTask on a new thread. On a failed request only a toast is shown and the handler gets no
 * message.
 */
package com.norsazo.focus.db.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.service.GroupInfoService;
import com.norsazo.focus.db.service.impl.GroupInfoServiceImpl;
import com.norsazo.focus.db.task.GroupInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.utils.NetUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInfoManager {
   
    /**
     * Lazily created shared instance. The constructor is public as well, so other instances can
     * exist beside this one.
     */
    private static GroupInfoManager manager;

    private Context context;
    private DBManager dbManager;
    private GroupInfoService groupInfoService;

    /**
     * Builds the service on the same named database the other managers use.
     */
    public GroupInfoManager(Context context) {
        this.context = context;
        dbManager = DBManager.getInstance(context, "diguFocusDB");
        groupInfoService = new GroupInfoServiceImpl(dbManager);
    }

    public static GroupInfoManager getInstance(Context context) {

        if (manager == null) {
            manager = new GroupInfoManager(context);
        }

        return manager;
    }

    /**
     * Posts the user's groups, using the cache only when offline. An empty cached list counts as
     * no cache.
     */
    public void getUserGroup(final Handler handler, final int userId) {

        List<GroupInfo> groupInfos = null;

        List<GroupInfo> tempList = groupInfoService.getUserGroup(userId);
        if (tempList != null && tempList.size() > 0) {
            groupInfos = tempList;
        }

        // use the cached groups only when offline
        if (groupInfos != null && !NetUtils.isNetworkAvailable(context)) {

            ResultDTO<List<GroupInfo>> result = new ResultDTO<List<GroupInfo>>(groupInfos, true, null);
            Message msg = handler.obtainMessage();
            msg.what = RESULT_OK;
            msg.obj = result;
            handler.sendMessage(msg);

        } else {

            DataLoader dl = new DataLoader();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "groupList");
            params.put("picSize", "100");
            params.put("userId", String.valueOf(userId));

            String url = UrlUtility.getUrl("http://api.focusapp.example/focus/group", params);

            dl.getData(url, context, new GetGroupListener(handler, userId));
        }
    }

    /**
     * Same flow for one group, but the cached entry counts only when its first group has both a
     * member list and a creator. A group cached without those details is therefore fetched again.
     */
    public void getGroupById(final Handler handler, final int groupId) {

        List<GroupInfo> groupInfos = null;

        List<GroupInfo> tempList = groupInfoService.getGroupById(groupId);
        if (tempList != null && tempList.size() > 0 && tempList.get(0).getMemberList() != null && tempList.get(0).getCreater() != null) {
            groupInfos = tempList;
        }


        if (groupInfos != null && !NetUtils.isNetworkAvailable(context)) {

            ResultDTO<List<GroupInfo>> result = new ResultDTO<List<GroupInfo>>(groupInfos, true, null);
            Message msg = handler.obtainMessage();
            msg.what = RESULT_OK;
            msg.obj = result;
            handler.sendMessage(msg);

        } else {

            DataLoader dl = new DataLoader();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("groupId", String.valueOf(groupId));
            // Sent as fixed values: count 0, lastSortId 0, sortType 1.
            params.put("count", "0");
            params.put("lastSortId", "0");
            params.put("sortType", "1");

            String url = UrlUtility.getUrl("http://api.focusapp.example/focus/groupContent", params);

            // userId 0 makes the listener read the response as a single group object.
            dl.getData(url, context, new GetGroupListener(handler, 0));

        }
    }

    /**
     * userId > 0 expects a group list response, otherwise a single group object.
     */
    class GetGroupListener implements DataLoader.DataListener {

        private Handler handler;
        private int userId;

        public GetGroupListener(Handler handler, int userId) {

            this.handler = handler;
            this.userId = userId;
        }

        @Override
        public void onFinish(String source) {
            try {
                JSONObject json = new JSONObject(source);

                JSONArray jsonArray = new JSONArray();
                if (userId > 0) {

                    // Throws when list is missing; the exception is logged and nothing is posted.
                    jsonArray = json.getJSONArray("list");
                } else {

                    // Wraps the single group so that both response shapes go through
                    // parseJSONArrayToList.
                    jsonArray.put(json);
                }

                List<GroupInfo> groupInfos = GroupInfo.parseJSONArrayToList(jsonArray);

                ResultDTO<List<GroupInfo>> result = new ResultDTO<List<GroupInfo>>(groupInfos, true, null);
                Message msg = handler.obtainMessage();
                msg.what = RESULT_OK;
                msg.obj = result;
                // The result is posted before saving starts, so the handler can receive groups
                // that are not yet stored.
                handler.sendMessage(msg);

                // 保存到数据库中
                GroupInfoTask task;
                // Both branches pass userId when it is positive and 0 otherwise.
                if (userId > 0) {
                    task = new GroupInfoTask(context, groupInfos, userId);

                } else {
                    task = new GroupInfoTask(context, groupInfos, 0);
                }
                Thread t = new Thread(task);
                t.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String msg) {

            try {
                // Uses getString, so a failure body without msg throws and is only logged.
                JSONObject json = new JSONObject(msg);
                Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public GroupInfoService getGroupInfoService() {
        return groupInfoService;
    }

    public void setGroupInfoService(GroupInfoService groupInfoService) {
        this.groupInfoService = groupInfoService;
    }

    /**
     * The what value of every result Message this class sends.
     */
    public final static int RESULT_OK = 10;
}
