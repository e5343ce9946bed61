package com.norsazo.focus.db.task;

import android.content.Context;

import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存消息线程:消息本身(未读数)、最新的聊天和所属主题,
 * 本地读取消息列表时再从这三处拼回来
 * 
 */
public class MsgInfoTask implements Runnable {

	private Context context;
	private List<MsgInfo> list;

	public MsgInfoTask(Context context, List<MsgInfo> list) {
		this.context = context;
		// 存此刻的未读数:调用方把同一批对象也交给界面,界面可能在存之前就把本地的未读数加到上面
		this.list = new ArrayList<MsgInfo>();
		for (MsgInfo info : list == null ? new ArrayList<MsgInfo>() : list) {
			MsgInfo copy = new MsgInfo();
			copy.setGroupId(info.getGroupId());
			copy.setGroupInfo(info.getGroupInfo());
			copy.setChatModel(info.getChatModel());
			copy.setLastChatId(info.getLastChatId());
			copy.setTime(info.getTime());
			copy.setUnReadMsgCount(info.getUnReadMsgCount());
			this.list.add(copy);
		}
	}

	@Override
	public void run() {
		if (list != null && list.size() > 0) {
			List<GroupChatModel> chatList = new ArrayList<GroupChatModel>();
			List<GroupInfo> groupList = new ArrayList<GroupInfo>();
			for (MsgInfo info : list) {
				GroupChatModel model = info.getChatModel();
				if (model != null && model.getGroupId() > 0) {
					chatList.add(model);
				}
				GroupInfo group = info.getGroupInfo();
				if (group != null && group.getGroupId() > 0) {
					groupList.add(group);
				}
			}
			MsgInfoManager.getInstance(context).getMsgInfoService().insert(list);
			GroupChatManager.getInstance(context).insertReceiveMsg(chatList);
			GroupInfoManager.getInstance(context).getGroupInfoService()
					.insertGroupToDB(groupList);
		}
	}

}
