/*
 * Holds one group chat message, built either from a server push string or from a JSON object, and
 * describes the focus_group_chat SQLite table it is stored in. parseModelByMsg unwraps the message
 * from its lastChat object. parseModelByJSONObject reads the same keys directly from the object it
 * is given, and parseModelList applies it to each element of an array. Both parsers mark the
 * message as sent successfully, while a model built by a constructor starts as sending. Each
 * FIELD_ constant names a column used in CREATE_TABLE_SQL.
 */
package com.norsazo.focus.db.model;

import com.norsazo.focus.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatModel {

	
	/**
	 * Picture source of a message; the parsers set web for image messages, which is also the
	 * field's default.
	 */
	public enum PicType {
		local,
		web
	}
	
	
	/**
	 * 成功
	 */
	public static final int SEND_STATUS_SUCCESS = 1;
	/**
	 * 发送中
	 */
	public static final int SEND_STATUS_SENDING = 0;
	/**
	 * 失败
	 */
	public static final int SEND_STATUS_FAIL = -1;

	/**
	 * Leaves every field at its declared default: text type, web picture, status sending,
	 * createTime set to the moment of construction, and id and loginUid zero.
	 */
	public GroupChatModel() {
	}

	
	/**
	 * Fills only the identity and content fields; picType, sendStatus, createTime and the rest
	 * keep their declared defaults, so a message built here counts as sending until setSendStatus
	 * changes it.
	 */
	public GroupChatModel(int groupId, int userId, String userHead,
			String userName, String content, GroupChatType chatType,
			int contentId) {
		this.userId = userId;
		this.userHead = userHead;
		this.userName = userName;
		this.content = content;
		this.chatType = chatType;
		this.contentId = contentId;
		this.groupId = groupId;
	}
	
	/**
	 * 将服务端发送过来的消息解析成 chat，  针对单个的消息
	 * 
	 * @param msg
	 */
	public static GroupChatModel parseModelByMsg(String msg) {
		// A missing required key, a value getInt cannot read as a number, or malformed text throws
		// inside the try, so the method prints the stack trace and returns null instead of a
		// partial model.
		try {
			GroupChatModel chat = new GroupChatModel();
			JSONObject json =  new JSONObject(msg);
			// The message fields sit under the lastChat object, not at the top level of msg.
			JSONObject body = json.getJSONObject("lastChat");
			chat.setUserId(body.getInt("sendUid"));
			chat.setUserHead(body.getString("sendUserHead"));
			chat.setUserName(body.getString("sendUserNickName"));
			chat.setContent(body.getString("textContent"));
			chat.setGroupId(body.getInt("chatGroupId"));

			// A msgType outside 0 to 5 matches no branch, so chatType keeps its default, text.
			int type = body.getInt("msgType");
			// text:0 , image:1 , news:2 , notice:3, voice:4 system_join_friends:5
			if (type == 0) {
				chat.setChatType(GroupChatType.text);
			} else if (type == 1) {
				chat.setChatType(GroupChatType.image);
				chat.setPicType(PicType.web);
			} else if (type == 2) {
				chat.setChatType(GroupChatType.news);
			} else if (type == 3) {
				chat.setChatType(GroupChatType.notice);
			} else if (type == 4) {
				chat.setChatType(GroupChatType.voice);
			}else if (type == 5) {
				chat.setChatType(GroupChatType.system_join_friends);
			}

			chat.setCreateTime(TimeUtils.stringToDate(body
					.getString("msgTime")));
			// Messages that come from the server are already delivered, so the status becomes
			// success instead of the default sending.
			chat.setSendStatus(SEND_STATUS_SUCCESS);
			chat.setChatId(body.getInt("chatServerMsgId"));
			chat.setContentId(body.getInt("contentId"));
			// The server's msgImgUrl value is stored in picKey; the msgImgUrl field is not set by
			// this parser and stays null.
			chat.setPicKey(body.getString("msgImgUrl"));
			
			// optString gives an empty string for an absent key, so msgTitle and msgSource are
			// optional here, unlike the keys read with get calls above.
			chat.setTitle(body.optString("msgTitle"));
			chat.setMsgSource(body.optString("msgSource"));
			
			return chat;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 将服务端发送过来的消息解析成 chat，  针对单个的消息
	 * 
	 * @param json
	 */
	public static GroupChatModel parseModelByJSONObject(JSONObject json) {
		// Uses the same key-to-field mapping as parseModelByMsg, but reads the keys from json
		// itself; a failure likewise prints the stack trace and returns null.
		try {
			GroupChatModel chat = new GroupChatModel();
			chat.setUserId(json.getInt("sendUid"));
			chat.setUserHead(json.getString("sendUserHead"));
			chat.setUserName(json.getString("sendUserNickName"));
			chat.setContent(json.getString("textContent"));
			chat.setGroupId(json.getInt("chatGroupId"));

			int type = json.getInt("msgType");
			// text:0 , image:1 , news:2 , notice:3, voice:4, system_join_friends: 5
			if (type == 0) {
				chat.setChatType(GroupChatType.text);
			} else if (type == 1) {
				chat.setChatType(GroupChatType.image);
				chat.setPicType(PicType.web);
			} else if (type == 2) {
				chat.setChatType(GroupChatType.news);
			} else if (type == 3) {
				chat.setChatType(GroupChatType.notice);
			} else if (type == 4) {
				chat.setChatType(GroupChatType.voice);
			} else if (type == 5) {
				chat.setChatType(GroupChatType.system_join_friends);
			}

			chat.setCreateTime(TimeUtils
					.stringToDate(json.getString("msgTime")));
			chat.setSendStatus(SEND_STATUS_SUCCESS);
			chat.setChatId(json.getInt("chatServerMsgId"));
			chat.setContentId(json.getInt("contentId"));
			chat.setPicKey(json.getString("msgImgUrl"));
			// Unlike parseModelByMsg, msgSource is read with getString here, so an object without
			// it makes this parser return null.
			chat.setMsgSource(json.getString("msgSource"));
			chat.setTitle(json.optString("msgTitle"));
			
			return chat;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析群聊消息列表
	 * @param array
	 */
	public static List<GroupChatModel> parseModelList(JSONArray array){
		// A null array gives null, not an empty list.
		if (array == null)
			return null;
		
		List<GroupChatModel> list = new ArrayList<GroupChatModel>();
		try {
			for (int i=0; i < array.length(); i++){
				// An element that fails to parse adds null to the list rather than being skipped;
				// an element that is not a JSON object throws from getJSONObject and ends the
				// loop, so the list then holds only the entries before it.
				list.add(parseModelByJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	
	/**
	 * 本地记录id
	 */
	public static final String FIELD_ID = "id";
	private int id;
	/**
	 * 用户id
	 */
	public static final String FIELD_USERID = "userId";
	private int userId = 0;
	/**
	 * 用户头像
	 */
	public static final String FIELD_USERHEAD = "userHead";
	private String userHead = "";
	/**
	 * 聊天内容
	 */
	public static final String FIELD_CONTENT = "content";
	private String content = "";
	/**
	 * 聊天类型
	 */
	public static final String FIELD_CHATTYPE = "chatType";
	private GroupChatType chatType = GroupChatType.text;
	/**
	 * 如果是图文消息，记录contentId
	 */
	public static final String FIELD_CONTENTID = "contentId";
	private int contentId = 0;
	/**
	 * 发布者用户名
	 */
	public static final String FIELD_USERNAME = "userName";
	private String userName = "";
	/**
	 * 聊天组id
	 */
	public static final String FIELD_GROUPID = "groupId";
	private int groupId = 0;
	/**
	 * 消息时间
	 */
	public static final String FIELD_CREATETIME = "createTime";
	/**
	 * Defaults to the time the object is created; both parsers replace it with the parsed msgTime.
	 */
	private Date createTime = new Date();
	/**
	 * 聊天id
	 */
	public static final String FIELD_CHATID = "chatId";
	private int chatId = 0;
	/**
	 * 如果是消息 消息对应图片类型： local:本地/ web ：网络图片
	 */
	public static final String FIELD_PICTYPE = "picType";
	private PicType picType = PicType.web;
	/**
	 * 如果是消息 消息对应图片key
	 */
	public static final String FIELD_PICKEY = "picKey";
	private String picKey = "";
	
	/**
	 * 如果是消息 消息对应图片URL
	 */
	public static final String FIELD_MSGIMGURL = "msgImgUrl";
	private String msgImgUrl;
	
	/**
	 * 如果是消息 消息来源
	 */
	public static final String FIELD_MSGSOURCE = "msgSource";
	private String msgSource;

	/**
	 * 发送状态 SEND_STATUS_SUCCESS 成功/ SEND_STATUS_SENDING：发送中/ SEND_STATUS_FAIL
	 * 失败
	 */
	public static final String FIELD_SENDSTATUS = "sendStatus";
	private int sendStatus = SEND_STATUS_SENDING;

	/**
	 * 此用户所属账号
	 */
	public static final String FIELD_LOGINUID = "loginUid";
	private int loginUid;
	
	/**
	 * 消息title 
	 */
	public static final String FIELD_TITLE = "title";
	private String title;
	
	/**
	 * Has no FIELD_ constant or table column and is not set by either parser; it is filled only
	 * through setGroupContent.
	 */
	private ContentInfo groupContent;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public GroupChatType getChatType() {
		return chatType;
	}

	public void setChatType(GroupChatType chatType) {
		this.chatType = chatType;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public String getPicKey() {
		return picKey;
	}

	public void setPicKey(String picKey) {
		this.picKey = picKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	
	/**
	 * Declaration order differs from the server's msgType codes: news has ordinal 1 but code 2,
	 * and image has ordinal 2 but code 1.
	 */
	public enum GroupChatType {
		text, news, image, notice, voice, system_join_friends
	}

	public ContentInfo getGroupContent() {
		return groupContent;
	}

	public void setGroupContent(ContentInfo groupContent) {
		this.groupContent = groupContent;
	}

	public PicType getPicType() {
		return picType;
	}

	public void setPicType(PicType picType) {
		this.picType = picType;
	}

	public int getLoginUid() {
		return loginUid;
	}

	public void setLoginUid(int loginUid) {
		this.loginUid = loginUid;
	}
	
	/**
	 * One string holding several statements: the table, then indexes on groupId, userId, chatId
	 * and createTime. chatType and picType are declared integer and createTime varchar, while the
	 * model holds enums and a Date.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE focus_group_chat ( "+
			" [id] integer PRIMARY KEY AUTOINCREMENT , "
			+" [groupId] integer , "
			+" [userId] integer , "
			+" [loginUid] integer , "
			+" [userName] varchar ,"
			+" [userHead] varchar ,"
			+" [chatId] integer , "
			+" [chatType] integer , "
			+" [content] text , "
			+" [title] varchar , "
			+" [msgImgUrl] varchar , "
			+" [msgSource] varchar , "
			+" [contentId] integer , "
			+" [picKey] varchar , "
			+" [picType] integer, [sendStatus] integer , "
			+" [createTime] varchar );" 
			+" CREATE INDEX [idx_groupid] ON [focus_group_chat]( " 
			+" [groupId]) ;"
			+"CREATE INDEX [idx_userid] ON [focus_group_chat]( " 
			+" [userId]) ;"
			+"CREATE INDEX [idx_chatid] ON [focus_group_chat]( " 
			+" [chatId]) ;"
			+"CREATE INDEX [idx_time] ON [focus_group_chat]( " 
			+" [createTime]) ;";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getMsgImgUrl() {
		return msgImgUrl;
	}

	public void setMsgImgUrl(String msgImgUrl) {
		this.msgImgUrl = msgImgUrl;
	}
	
	public String getMsgSource() {
		return msgSource;
	}


	public void setMsgSource(String msgSource) {
		this.msgSource = msgSource;
	}

	
}
