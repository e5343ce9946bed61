/*
 * Lists the user's conversations, one entry per group, with unread counts. Data arrives in three
 * ways. MsgInfoManager answers through handler with locally stored entries and with network
 * entries, and the network entries are merged into what the adapter already holds. A broadcast
 * receiver folds in each incoming IM message. When the list is still empty after a network reply,
 * a friends list is fetched and turned into one notice entry per friend, which is shown and stored
 * through MsgInfoTask. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.norsazo.focus.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.group.addMemberActivity;
import com.norsazo.focus.activity.person.InviteFriendActivity;
import com.norsazo.focus.adapter.MsgListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.task.MsgInfoTask;
import com.norsazo.focus.utils.MsgInfoTimeSortComparator;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener
{
    Context                               context;
    private View                          backBtn;
    private View                          loading;
    private MsgListAdapter                adapter;
    private DataLoader                    dataLoader;
    private ListView                      msgList;
    private LinearLayout                  emptyMessageView;
    private TextView                      inviteBtn;
    private ImageView                     addFriendsBtn;
    /**
     * Dispatches on msg.what: LOCAL replies replace the shown list, and NET replies are merged
     * with it and may start the friends-list request.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MsgInfoManager.GETMSGINFO_LOCAL:
                    List<MsgInfo> list = (List<MsgInfo>)msg.obj;
                    // A null or empty local result leaves the list and spinner as they are, so the
                    // view waits for the network reply.
                    if(list!=null&&list.size()>0)
                    {
                        msgList.setVisibility(View.VISIBLE);
                        msgList.setAdapter(adapter);
                        adapter.reomveAllImage();
                        adapter.addItemLast(list);
                        loading.setVisibility(View.GONE);
                    }
                    break;
                case MsgInfoManager.GETMSGINFO_NET:
                    //过滤组件内容
                    if(msg.obj!=null)
                    {
                        List<MsgInfo> tempList = (List<MsgInfo>)msg.obj;
                        if(tempList!=null&&tempList.size()>0)
                        {
                            List<Integer> groupIdList = new ArrayList<Integer>();
                            Map<Integer,MsgInfo> msgInfoGroupIdMap = new HashMap<Integer,MsgInfo>();
                            //第一遍循环，存储最早数据
                            List<MsgInfo> oldMsgList = adapter.getList();
                            // First pass keeps only the first old entry per group that has both a
                            // chat model and group info; old entries without these are left out of
                            // the merged list.
                            if(oldMsgList!=null&&oldMsgList.size()>0)
                            {
                                for(MsgInfo msgInfo : oldMsgList)
                                {
                                    if(msgInfo!=null&&msgInfo.getChatModel()!=null&&msgInfo.getGroupInfo()!=null)
                                    {
                                        int groupId = msgInfo.getGroupId();
                                        // groupIdList records groups already seen, so later
                                        // duplicates in the adapter list do not replace the first
                                        // one.
                                        if(!groupIdList.contains(groupId))
                                        {
                                            groupIdList.add(groupId);
                                            msgInfoGroupIdMap.put(groupId, msgInfo);
                                        }
                                    }
                                    
                                }
                            }
                            //第二遍循环，覆盖原有内容
                            for(MsgInfo msgInfo : tempList)
                            {
                                if(msgInfo!=null&&msgInfo.getChatModel()!=null&&msgInfo.getGroupInfo()!=null)
                                {
                                    int groupId = msgInfo.getGroupId();
                                    if(msgInfoGroupIdMap.containsKey(groupId))
                                    {
                                        MsgInfo oldTemp = msgInfoGroupIdMap.get(groupId);
                                        // Unread counts add up. An old entry with 2 unread and a
                                        // network entry with 3 for the same group give 5. A second
                                        // network entry for the same group adds onto the sum
                                        // already stored.
                                        msgInfo.setUnReadMsgCount(oldTemp.getUnReadMsgCount()+msgInfo.getUnReadMsgCount());
                                    }
                                    // The network entry always takes the map slot, so its chat
                                    // model and last chat id are what the list shows.
                                    msgInfoGroupIdMap.put(groupId, msgInfo);
                                }
                                
                            }
                            Map<Integer,Integer> groupChatMap = new HashMap<Integer,Integer>();
                            List<Integer> chatIdList = new ArrayList<Integer>();
                            //第三遍循环，获取groupid,lastchatId关系
                            for(int groupId : msgInfoGroupIdMap.keySet())
                            {
                                // Keyed by last chat id, so if two groups share a last chat id
                                // only the later group id is kept here.
                                groupChatMap.put(msgInfoGroupIdMap.get(groupId).getLastChatId(), groupId);
                                chatIdList.add(msgInfoGroupIdMap.get(groupId).getLastChatId());
                            }
                            //第四遍循环，整理为列表
                            List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();
                            // HashMap values come out in no defined order, so the sort below sets
                            // the display order through MsgInfoTimeSortComparator.
                            for(MsgInfo temp : msgInfoGroupIdMap.values())
                            {
                                msgInfoList.add(temp);
                            }
                            Collections.sort(msgInfoList, new MsgInfoTimeSortComparator());
                            if(msgInfoList!=null&&msgInfoList.size()>0)
                            {
                                msgList.setAdapter(adapter);
                                adapter.reomveAllImage();
                                adapter.addItemLast(msgInfoList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Runs after every network reply, including one with a null payload, so an
                    // empty adapter always leads to the friends-list request.
                    if(adapter.getCount()>0)
                    {
                        loading.setVisibility(View.GONE);
                        msgList.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                    }
                    else
                    {
                        //获取好友列表
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Asks for head pictures at size 100; FriendsListListener turns the reply
                        // into starter conversations.
                        params.put("headPicSize", "100");
                        String url = UrlUtility.getUrl("http://androidapi.chatapp.example/focus/friendsList", params);
                        dataLoader.getData(url, context, new FriendsListListener());
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    
    /**
     * Handles only "roster.newmessage" broadcasts; the IM payload is a JSON string under
     * "immessage.key".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("roster.newmessage".equals(action))
            {
                //获取im消息
                String msg = intent.getStringExtra("immessage.key");
                //进行转化
                try
                {
                    // createMsgInfoFromJSON builds the entry from the parsed payload.
                    MsgInfo msgInfo = MsgInfo.createMsgInfoFromJSON(new JSONObject(msg));
                    // Messages without a chat model or group info, or with a group id of zero or
                    // less, are dropped.
                    if(msgInfo!=null&&msgInfo.getChatModel()!=null&&msgInfo.getGroupInfo()!=null&&msgInfo.getGroupId()>0)
                    {
                        int groupId = msgInfo.getGroupId();
                        List<MsgInfo> oldList = adapter.getList();
                        boolean has = false;
                        if(oldList!=null&&oldList.size()>0)
                        {
                            for(MsgInfo oldMsg : oldList)
                            {
                                // Only the first entry with a matching group is updated: its
                                // unread count rises by one and it takes the new chat model and
                                // last chat id.
                                if(oldMsg.getGroupId()==groupId)
                                {
                                    oldMsg.setUnReadMsgCount(oldMsg.getUnReadMsgCount()+1);
                                    oldMsg.setChatModel(msgInfo.getChatModel());
                                    oldMsg.setLastChatId(msgInfo.getLastChatId());
                                    has = true;
                                    break;
                                }
                            }
                        }
                        if(!has)
                        {
                            // A group not yet listed starts with one unread message.
                            msgInfo.setUnReadMsgCount(1);
                            if(oldList==null)
                            {
                                oldList = new ArrayList<MsgInfo>();
                            }
                            oldList.add(msgInfo);
                        }
                        // The list from getList is sorted again so that updated groups take their
                        // place in comparator order before the adapter is notified.
                        Collections.sort(oldList, new MsgInfoTimeSortComparator());
                        adapter.notifyDataSetChanged();
                        msgList.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    // A payload that is not valid JSON is logged and ignored.
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        context = this;
        adapter = new MsgListAdapter(context);
        dataLoader = new DataLoader();
        initViews();
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.newmessage");
        // Registered with a broadcast permission, so only senders holding that permission reach
        // the receiver.
        registerReceiver(receiver, filter, "com.norsazo.focus.permission.NEW_MESSAGE", null);
    }

    // 初始化view
    public void initViews()
    {
        backBtn = findViewById(R.id.back_btn);
        loading = findViewById(R.id.loading_ll);
        msgList = (ListView) findViewById(R.id.msg_listview);
        emptyMessageView = (LinearLayout) findViewById(R.id.empty_message_view);
        inviteBtn = (TextView) findViewById(R.id.no_friend_invite_btn);
        inviteBtn.setOnClickListener(this);
        addFriendsBtn = (ImageView) findViewById(R.id.add_friend_btn);
        addFriendsBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

  //初始化数据
    public void initData()
    {
        // Local entries are requested before network ones. The merge works on whatever the adapter
        // holds when the network reply is handled, so it only includes local entries already shown
        // by then.
        MsgInfoManager.getInstance(context).getMsgInfoList(handler,MsgInfoManager.GETMSGINFO_LOCAL);
        MsgInfoManager.getInstance(context).getMsgInfoList(handler,MsgInfoManager.GETMSGINFO_NET);
    }
    
    @Override
    protected void onResume()
    {
        // Reloads local entries each time the screen returns; per the Android lifecycle this also
        // runs right after onCreate.
        MsgInfoManager.getInstance(context).getMsgInfoList(handler,MsgInfoManager.GETMSGINFO_LOCAL);
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v)
    {
        if (inviteBtn == v)
        {
            Intent intent = new Intent();
            intent.setClass(context, InviteFriendActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
        }
        else if(addFriendsBtn==v)
        {
            Intent intent = new Intent();
            intent.setClass(context, addMemberActivity.class);
            // Tells the member screen that it was opened from the conversation list.
            intent.putExtra("from_chat", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
        }
        else if(v==backBtn)
        {
            finish();
            overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
        }
    }
    
    class FriendsListListener implements DataLoader.DataListener
    {
        @Override
        public void onFinish(String result)
        {
            // Success is judged by the raw text containing "success", before any parsing; other
            // replies change nothing.
            boolean success = result.contains("success");
            try
            {
                if (success)
                {
                    JSONObject jObj = new JSONObject(result);
                    // The reply groups friends under "list" entries, each with a "firstAlp" letter
                    // and a "friends" array, and these are flattened into dataList.
                    JSONArray jArray = jObj.getJSONArray("list");
                    if (jArray != null && jArray.length() > 0)
                    {
                        JSONArray dataList = new JSONArray(); 
                        for (int j = 0; j < jArray.length(); j++)
                        {
                            jObj = jArray.getJSONObject(j);
                            String currentLetter = jObj.getString("firstAlp");
                            // Groups with an empty letter are skipped, so their friends get no
                            // entry.
                            if(currentLetter.equals(""))
                            {
                                continue;
                            }
                            JSONArray array = jObj.getJSONArray("friends");
                            for(int i=0;i<array.length();i++)
                            {
                                dataList.put(array.getJSONObject(i));
                            }
                        }
                        List<UserInfo> userInfoList = UserInfo.parseJSONArrayToList(dataList);
                        if(userInfoList!=null&&userInfoList.size()>0)
                        {
                            List<MsgInfo> allMsgList = new ArrayList<MsgInfo>();
                            Calendar ca = Calendar.getInstance();
                            ca.setTime(new Date());
                            // Each friend's time is moved back from the same calendar by a growing
                            // number of seconds. With now as T, friends get T-1s, T-3s, T-6s and
                            // T-10s, so each later friend is strictly earlier.
                            int index = 1;
                            for(UserInfo userInfo : userInfoList)
                            {
                                // Builds a single-chat conversation per friend: a notice message
                                // naming the friend, zero unread, and a two-member group of the
                                // current user and the friend.
                                MsgInfo msgInfo = new MsgInfo();
                                ca.add(Calendar.SECOND, -index);
                                index++;
                                GroupChatModel groupChatModel = new GroupChatModel();
                                groupChatModel.setChatType(GroupChatModel.GroupChatType.notice);
                                groupChatModel.setContent(userInfo.getUserName()+"是你的朋友，你们已经可以交流啦。");
                                // Every generated notice gets the same fixed creation time,
                                // separate from the per-friend time set on the MsgInfo below.
                                groupChatModel.setCreateTime(TimeUtils.stringToDate("2010-01-01 00:00:00"));
                                groupChatModel.setGroupId(userInfo.getGroupId());
                                groupChatModel.setLoginUid(Constant.USERID);
                                groupChatModel.setSendStatus(GroupChatModel.SEND_STATUS_SUCCESS);
                                groupChatModel.setUserId(userInfo.getUserId());
                                groupChatModel.setUserHead(userInfo.getHeadPic());
                                msgInfo.setChatModel(groupChatModel);
                                msgInfo.setGroupId(userInfo.getGroupId());
                                msgInfo.setUnReadMsgCount(0);
                                msgInfo.setTime(TimeUtils.dateToString(ca.getTime()));
                                List<UserInfo> userList = new ArrayList<UserInfo>();
                                UserInfo me = new UserInfo();
                                me.setUserId(Constant.USERID);
                                me.setUserName(Constant.USERNAME);
                                me.setHeadPic(Constant.HEADPIC);
                                //组装memberlist
                                JSONArray array = new JSONArray();
                                // The member list is stored twice: as UserInfo objects, and as a
                                // JSON string with userId, userName and userHead for each of the
                                // two members.
                                JSONObject json = new JSONObject();
                                json.put("userId", Constant.USERID);
                                json.put("userName", Constant.USERNAME+"");
                                json.put("userHead", Constant.HEADPIC+"");
                                array.put(json);
                                UserInfo he = new UserInfo();
                                he.setUserId(userInfo.getUserId());
                                he.setHeadPic(userInfo.getHeadPic());
                                he.setUserName(userInfo.getUserName());
                                userList.add(me);
                                userList.add(he);
                                json = new JSONObject();
                                json.put("userId", userInfo.getUserId());
                                json.put("userName", userInfo.getUserName());
                                json.put("userHead", userInfo.getHeadPic());
                                array.put(json);
                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.setGroupId(userInfo.getGroupId());
                                // The group is named after the friend and uses the friend's head
                                // picture as its cover.
                                groupInfo.setGroupName(userInfo.getUserName());
                                groupInfo.setCoverImg(userInfo.getHeadPic());
                                groupInfo.setMemberList(userList);
                                groupInfo.setMemberString(array.toString());
                                groupInfo.setGtype(GroupInfo.GTYPE_CHAT_SINGLE);
                                msgInfo.setGroupInfo(groupInfo);
                                msgInfo.setUserList(userList);
                                allMsgList.add(msgInfo);
                            }
                            loading.setVisibility(View.GONE);
                            if(allMsgList!=null&&allMsgList.size()>0)
                            {
                                // Shows the generated entries, then stores them through
                                // MsgInfoTask on a new thread so that storing does not run on the
                                // UI thread handling this reply.
                                msgList.setAdapter(adapter);
                                adapter.addItemLast(allMsgList);
                                adapter.notifyDataSetChanged();
                                //存储数据
                                new Thread(new MsgInfoTask(context, allMsgList)).start();
                            }
                            else
                            {
                                msgList.setVisibility(View.GONE);
                                emptyMessageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else
                    {
                        // A success reply with an empty "list" shows the empty view with its
                        // invite button.
                        loading.setVisibility(View.GONE);
                        msgList.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (JSONException e)
            {
                // Parsing errors are logged and leave the views as they were.
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String error)
        {
        }

    }

}
