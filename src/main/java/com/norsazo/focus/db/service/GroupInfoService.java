package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.GroupInfo;

import java.util.List;

/**
 * 
 * 类名：GroupInfoService <br/>
 * 功能：主题信息service <br/>
 * 
 */
public interface GroupInfoService {

	/**
	 * 方法名：getGroupById <br/>
	 * 功能描述：通过主题id获得主题信息 <br/>
	 *
	 * @param groupId
	 * @return List<GroupInfo>
	 */
	public List<GroupInfo> getGroupById(int groupId);

	/**
	 * 方法名：getUserGroup <br/>
	 * 功能描述：获得用户的主题列表 <br/>
	 *
	 * @return List<GroupInfo>
	 */
	public List<GroupInfo> getUserGroup(int userId);

	/**
	 * 方法名：insertUserGroupToDB <br/>
	 * 功能描述：将用户的主题 修改 <br/>
	 *
	 * @param groups
	 */
	public void insertUserGroupToDB(List<GroupInfo> groups, int userId);

	/**
	 * 方法名：insertGroupToDB <br/>
	 * 功能描述：将主题信息 修改 <br/>
	 *
	 * @param groups
	 */
	public void insertGroupToDB(List<GroupInfo> groups);

}
