/*
 * Stores and reads one logged-in user's group chat messages in the focus_group_chat table, and
 * pulls new ones from the chat API. Every row written through getContentValues is stamped with the
 * current Constant.USERID as loginUid, and the reads and deletes filter on that column, so each
 * account sees only its own copy. Content is URL-encoded on write and decoded on read. createTime
 * is kept as fixed-width text so it can be compared and ordered as a string. insertMsg and
 * updateSendStatus work as a pair for outgoing messages, while insertReceiveMsg bulk-stores
 * incoming ones and skips chat ids already in the table.
 */
package com.norsazo.focus.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.Toast;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.task.MsgInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.utils.GroupChatTimeSortComparator;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 组消息
 */
public class GroupChatManager {

    /**
     * Shared instance, created on the first getInstance call and returned for every later call.
     */
    private static GroupChatManager groupChatManager = null;
    /**
     * Static but assigned only in the constructor, so it is set once the singleton is built, and
     * the other methods rely on it being non-null.
     */
    private static DBManager dbManager = null;
    private Context context;

    private GroupChatManager() {
    }

    private GroupChatManager(Context mCtx) {
        dbManager = DBManager.getInstance(mCtx, "diguFocusDB");
        this.context = mCtx;
    }

    /**
     * 单例
     */
    public static GroupChatManager getInstance(Context mCtx) {

        // The context passed on the first call is the one kept; later calls ignore their argument.
        if (groupChatManager == null) {
            groupChatManager = new GroupChatManager(mCtx);
        }
        return groupChatManager;
    }

    /**
     * Pages back through a group's history. With lastCreateTime null it reads the newest count
     * rows, otherwise the count rows created strictly before it. Returns null when groupId, count
     * or the logged-in user id is not positive, and otherwise a list that may be empty. Rows are
     * regrouped by contentId so news items can be joined to their ContentInfo, then re-sorted with
     * GroupChatTimeSortComparator because the HashMap loses the database order.
     */
    public List<GroupChatModel> getMyHistoryMsg(final int groupId, final Date lastCreateTime, final int count) {

        if (groupId <= 0 || count <= 0 || Constant.USERID <= 0)
            return null;

        SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);

        List<GroupChatModel> list = st.queryForList(new SQLiteTemplate.RowMapper<GroupChatModel>() {

                    @Override
                    public GroupChatModel mapRow(Cursor cursor, int index) {

                        GroupChatModel groupChatModel = new GroupChatModel();

                        String chatType = cursor.getString(cursor
                                .getColumnIndex("chatType"));
                        // A null or unknown chatType string leaves the model's chat type unset.
                        if (GroupChatModel.GroupChatType.text.toString().equals(chatType))
                            groupChatModel.setChatType(GroupChatModel.GroupChatType.text);
                        else if (GroupChatModel.GroupChatType.news.toString().equals(chatType))
                            groupChatModel.setChatType(GroupChatModel.GroupChatType.news);
                        else if (GroupChatModel.GroupChatType.image.toString().equals(chatType))
                            groupChatModel.setChatType(GroupChatModel.GroupChatType.image);
                        else if (GroupChatModel.GroupChatType.notice.toString().equals(chatType))
                            groupChatModel.setChatType(GroupChatModel.GroupChatType.notice);
                        else if (GroupChatModel.GroupChatType.system_join_friends.toString().equals(chatType))
                            groupChatModel.setChatType(GroupChatModel.GroupChatType.system_join_friends);

                        String picType = cursor.getString(cursor
                                .getColumnIndex("picType"));
                        if (GroupChatModel.PicType.local.toString().equals(picType))
                            groupChatModel.setPicType(GroupChatModel.PicType.local);
                        else if (GroupChatModel.PicType.web.toString().equals(picType))
                            groupChatModel.setPicType(GroupChatModel.PicType.web);

                        // Any failure in this block, such as an unparsable createTime, is only
                        // logged, and the model is returned with whatever fields were set up to
                        // that point.
                        try {

                            // content is URL-encoded as UTF-8 by getContentValues, so it is
                            // decoded here; a row stored without content keeps a null content.
                            if (!cursor.isNull(cursor.getColumnIndex("content")))
                                groupChatModel.setContent(URLDecoder.decode(cursor.getString(cursor
                                        .getColumnIndex("content")), "UTF-8"));
                            groupChatModel.setContentId(cursor.getInt(cursor
                                    .getColumnIndex("chatType")));
                            // Parses with the same pattern getContentValues writes with; text in
                            // any other format throws and lands in the catch below.
                            groupChatModel.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor
                                    .getString(cursor.getColumnIndex("createTime"))));
                            groupChatModel.setGroupId(cursor.getInt(cursor
                                    .getColumnIndex("groupId")));
                            groupChatModel.setUserHead(cursor.getString(cursor
                                    .getColumnIndex("userHead")));
                            groupChatModel.setUserId(cursor.getInt(cursor
                                    .getColumnIndex("userId")));
                            groupChatModel.setUserName(cursor.getString(cursor
                                    .getColumnIndex("userName")));
                            groupChatModel.setId(cursor.getInt(cursor
                                    .getColumnIndex("id")));
                            groupChatModel.setLoginUid(cursor.getInt(cursor
                                    .getColumnIndex("loginUid")));
                            groupChatModel.setSendStatus(cursor.getInt(cursor
                                    .getColumnIndex("sendStatus")));
                            groupChatModel.setPicKey(cursor.getString(cursor
                                    .getColumnIndex("picKey")));
                            groupChatModel.setChatId(cursor.getInt(cursor
                                    .getColumnIndex("chatId")));
                            // This value is the key for the grouping and for the ContentInfo
                            // lookup below.
                            groupChatModel.setContentId(cursor.getInt(cursor
                                    .getColumnIndex("contentId")));

                            groupChatModel.setTitle(cursor.getString(cursor
                                    .getColumnIndex("title")));
                            groupChatModel.setMsgImgUrl(cursor.getString(cursor
                                    .getColumnIndex("msgImgUrl")));
                            groupChatModel.setMsgSource(cursor.getString(cursor
                                    .getColumnIndex("msgSource")));

                            // own join notices are not shown
                            if (groupChatModel.getChatType() == GroupChatModel.GroupChatType.system_join_friends && groupChatModel.getUserId() == Constant.USERID) {
                                // Null entries are dropped by the model != null check in the
                                // grouping loop, so a page can hold fewer than count items.
                                groupChatModel = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return groupChatModel;
                    }
                }, "focus_group_chat", null, " groupId = ? and loginUid = ? " + (lastCreateTime != null ? " and createTime < ? " : ""),
                lastCreateTime != null ? new String[]{groupId + "", Constant.USERID + "", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastCreateTime)} : new String[]{groupId + "", Constant.USERID + ""}, null,
                null, " createTime desc ", count + "");

        // Keyed by contentId; all models whose contentId is 0 share one key.
        Map<Integer, List<GroupChatModel>> map = new HashMap<Integer, List<GroupChatModel>>();

        // Only positive ids go in, and an id shared by several rows is added once per row. For
        // example, rows with contentId 7, 7 and 0 give the list [7, 7] and the map {7: [a, b], 0:
        // [c]}.
        List<Integer> contentIdList = new ArrayList<Integer>();

        if (list != null && list.size() > 0) {

            List<Integer> groupChatIdList = new ArrayList<Integer>();
            for (GroupChatModel model : list) {

                // Drops nulls and any later row whose chatId was already seen. Rows with chatId 0
                // or below are never recorded, so all of them are kept.
                if (model != null && !groupChatIdList.contains(model.getChatId())) {

                    if (model.getChatId() > 0)
                        groupChatIdList.add(model.getChatId());

                    int contentId = model.getContentId();
                    List<GroupChatModel> tempList;
                    if (map.containsKey(contentId)) {
                        tempList = map.get(contentId);
                    } else {
                        tempList = new ArrayList<GroupChatModel>();
                    }

                    if (contentId > 0)
                        contentIdList.add(contentId);

                    tempList.add(model);
                    map.put(contentId, tempList);
                }
            }

            List<ContentInfo> contentList = ContentInfoManager.getInstance(context).getContentInfoService().getContentListByIds(contentIdList);

            if (contentIdList != null && contentIdList.size() > 0) {

                for (ContentInfo info : contentList) {

                    List<GroupChatModel> tempList = map.get(info.getContentId());
                    if (tempList != null && tempList.size() > 0) {
                        for (GroupChatModel model : tempList) {

                            // Only news rows get the joined content; other types sharing the
                            // contentId keep their own fields.
                            if (GroupChatModel.GroupChatType.news == model.getChatType())
                                model.setGroupContent(info);
                        }
                    }
                }
            }
        }

        List<GroupChatModel> allList = new ArrayList<GroupChatModel>();
        for (List<GroupChatModel> tempList : map.values()) {

            if (tempList != null && tempList.size() > 0)
                allList.addAll(tempList);

        }
        // Needed because map.values() comes back in hash order, not in createTime order.
        Collections.sort(allList, new GroupChatTimeSortComparator());

        return allList;
    }

    /**
     * Synchronized on the singleton, so two threads cannot run this insert at once. Returns the
     * value st.insert gives back, narrowed to int; updateSendStatus matches it against the id
     * column.
     */
    public synchronized int insertMsg(GroupChatModel model) {

        SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
        Long localId = st.insert("focus_group_chat", getContentValues(model));
        return localId.intValue();
    }

    /**
     * Stores a batch of received messages in one transaction, skipping each message whose chatId
     * is already in the table; an empty or null batch does nothing.
     */
    public void insertReceiveMsg(List<GroupChatModel> msgList) {

        if (msgList == null || msgList.size() <= 0)
            return;

        // Positive chat ids, each listed once, for the single existence lookup.
        List<Integer> chatIdList = new ArrayList<Integer>();

        for (GroupChatModel model : msgList) {

            if (model != null && model.getChatId() > 0 && !chatIdList.contains(model.getChatId()))
                chatIdList.add(model.getChatId());

        }

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {

            database = dbManager.openDatabase();

            List<Integer> hasChatIdList = new ArrayList<Integer>();

            if (chatIdList != null && chatIdList.size() > 0) {
                // The integer ids are written into the IN clause text rather than bound as
                // arguments.
                String querySql = "select chatId from focus_group_chat where chatId in (" + StringUtils.joinForStr(chatIdList, ',') + ") ";

                cursor = database.rawQuery(querySql, null);

                while (cursor.moveToNext()) {
                    hasChatIdList.add(cursor.getInt(cursor
                            .getColumnIndex("chatId")));
                }
            }

            // The existence lookup runs before the transaction; the inserts below commit together.
            database.beginTransaction();
            for (GroupChatModel model : msgList) {

                // skip messages that are already stored
                if (hasChatIdList != null && hasChatIdList.size() > 0 && hasChatIdList.contains(model.getChatId()))
                    continue;

                database.insert("focus_group_chat", null, getContentValues(model));
            }

            // Without this call, endTransaction in finally rolls the whole batch back, which is
            // what happens when any insert throws.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The transaction is ended before the database is closed; the cursor is closed after
            // the database here.
            if (database != null) {
                if (database.inTransaction())
                    database.endTransaction();
                database.close();
            }

            if (cursor != null)
                cursor.close();

        }

    }

    /**
     * Maps a model to column values and returns null for a null model. When encoding throws, for
     * instance on null content, the content column is left out, so the row stores null there,
     * which getMyHistoryMsg checks with isNull. Chat type, pic type and create time must be
     * non-null or this method throws.
     */
    private ContentValues getContentValues(GroupChatModel model) {

        if (model == null)
            return null;

        ContentValues values = new ContentValues();

        values.put("chatId", model.getChatId());
        values.put("chatType", model.getChatType().toString());

        try {
            values.put("content", URLEncoder.encode(model.getContent(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.put("contentId", model.getContentId());
        // Fixed-width text makes string order match time order, which the createTime < ? filter
        // and the createTime desc ordering depend on.
        values.put("createTime", new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(model.getCreateTime()));
        values.put("groupId", model.getGroupId());
        values.put("picKey", model.getPicKey());
        values.put("picType", model.getPicType().toString());

        // Own messages start as sending, except own join notices, while messages from other users
        // are stored as already sent. For example, with USERID 12, a text from userId 12 gets
        // SEND_STATUS_SENDING and one from userId 30 gets SEND_STATUS_SUCCESS.
        int sendStatus = GroupChatModel.SEND_STATUS_SENDING;

        if (Constant.USERID == model.getUserId()) {

            if (model.getChatType() == GroupChatModel.GroupChatType.system_join_friends)
                sendStatus = GroupChatModel.SEND_STATUS_SUCCESS;

        } else {
            sendStatus = GroupChatModel.SEND_STATUS_SUCCESS;
        }

        values.put("sendStatus", sendStatus);

        values.put("userHead", model.getUserHead());
        values.put("userId", model.getUserId());
        values.put("userName", model.getUserName());
        // This is the logged-in user, not the sender. It is read each time values are built, so
        // rows written after a login change belong to the new user.
        values.put("loginUid", Constant.USERID);

        values.put("title", model.getTitle());
        values.put("msgImgUrl", model.getMsgImgUrl());
        values.put("msgSource", model.getMsgSource());

        return values;
    }

    /**
     * The what code of the Message posted by getMessageFromNet.
     */
    public final static int GETMSG_FROM_NET = 101;

    /**
     * Fetches the group's message list, starts a MsgInfoTask on a new thread with the parsed list,
     * and posts the chat models to the handler. Nothing is posted when the list is null or empty
     * or parsing fails; on a request failure only a toast is shown.
     */
    public void getMessageFromNet(final Handler handler, int groupId) {

        DataLoader dl = new DataLoader();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "msgList");
        params.put("groupId", String.valueOf(groupId));

        String url = UrlUtility.getUrl("http://api.focusapp.example/focus/chat", params);

        dl.getData(url, context, new DataLoader.DataListener() {

            @Override
            public void onFinish(String source) {

                try {

                    List<MsgInfo> list = MsgInfo.parseGroupChatSource(source);

                    // The task is started even when the parsed list is null or empty.
                    MsgInfoTask infoTask = new MsgInfoTask(context, list);
                    Thread t = new Thread(infoTask);
                    t.start();

                    if (list != null && list.size() > 0) {

                        List<GroupChatModel> chatList = new ArrayList<GroupChatModel>();

                        for (MsgInfo msgInfo : list) {

                            // One model per MsgInfo, in parsed order; a null model is added as it
                            // is.
                            GroupChatModel model = msgInfo.getChatModel();
                            chatList.add(model);

                        }

                        // obj carries a List<GroupChatModel>.
                        handler.sendMessage(handler.obtainMessage(GETMSG_FROM_NET, chatList));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

                try {
                    // The failure text is read as JSON with a msg field; any other text is only
                    // logged.
                    JSONObject json = new JSONObject(msg);
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Deletes every group chat row of the logged-in user. It does nothing when no user is logged
     * in, and SQL errors are silently ignored.
     */
    public void clearChatMsg() {

        if (Constant.USERID > 0) {

            try {
                String sql = " delete from focus_group_chat where loginUid =  " + Constant.USERID ;

                SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
                st.execSQL(sql);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Clears one group for the logged-in user: first its focus_msg rows, then its chat rows. The
     * statements run separately, so if the second one fails the first stays done and the error is
     * swallowed.
     */
    public void clearChatMsgByUserId(int groupId) {

        if (Constant.USERID > 0 && groupId > 0) {

            try {
                String sql1 = " delete from focus_msg where groupId = "+groupId+" and userId =  " + Constant.USERID ;
                String sql2 = " delete from focus_group_chat where groupId = "+groupId+" and loginUid =  " + Constant.USERID ;

                SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
                st.execSQL(sql1);
                st.execSQL(sql2);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Records the outcome of a send by storing the status and the server's chatId on the row whose
     * id is localId; a localId of 0 or less does nothing. Values are bound as arguments here,
     * unlike the delete statements.
     */
    public void updateSendStatus(int sendStatus,int chatId,int localId){

        if(localId>0){
            String sql = " update focus_group_chat set sendStatus = ? , chatId = ? where id = ? ";

            SQLiteTemplate st = SQLiteTemplate.getInstance(dbManager, false);
            st.execSQL(sql, new Object[]{sendStatus, chatId, localId});
        }

    }


}
