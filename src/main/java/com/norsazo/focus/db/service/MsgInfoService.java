package com.norsazo.focus.db.service;

import com.norsazo.focus.commom.bean.MsgInfo;

import java.util.List;

/**
 * 类名：MsgInfoService <br/>
 * 功能：消息service <br/>
 */
public interface MsgInfoService {
	/**
	 * 方法名：getMsgInfoList <br/>
	 * 功能描述：获得消息列表
	 *
	 * @return List<MsgInfo>
	 */
	public List<MsgInfo> getMsgInfoList();

	/**
	 * 方法名：getMsgInfoByGroupId <br/>
	 * 功能描述：按主题id获得消息 <br/>
	 *
	 * @return MsgInfo
	 */
	public MsgInfo getMsgInfoByGroupId(int groupId);

	/**
	 * 方法名：insert <br/>
	 * 功能描述：按主题id将消息插入到数据库 <br/>
	 *
	 * @param msgInfoList
	 * @return boolean
	 */
	public boolean insert(List<MsgInfo> msgInfoList);

	/**
	 * 方法名：updateMsgInfo <br/>
	 * 功能描述：更新消息列表 <br/>
	 *
	 * @param msgInfo
	 */
	public void updateMsgInfo(MsgInfo msgInfo);

	/**
	 * 方法名：clearUnReadMsg <br/>
	 * 功能描述：清除指定groupId未读消息 <br/>
	 *
	 * @param groupId
	 */
	public void clearUnReadMsg(int groupId);

	/**
	 * 方法名：getUnReadMsgCount <br/>
	 * 功能描述：获得主题未读消息数量 <br/>
	 *
	 * @return int
	 */
	public int getUnReadMsgCount();
}
