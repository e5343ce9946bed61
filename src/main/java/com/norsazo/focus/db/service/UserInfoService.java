package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.UserInfo;

import java.util.List;

/**
 * 描述：UserInfoService
 * 
 */
public interface UserInfoService {

	/**
	 * 方法名：getUserInfoByIds <br/>
	 * 功能描述：通过用户id获得用户信息<br/>
	 * 
	 * @param userIdList
	 * @return List<UserInfo>
	 */
	public List<UserInfo> getUserInfoByIds(List<Integer> userIdList);

	/**
	 * 方法名：insert <br/>
	 * 功能描述：将用户列表插入到数据库 <br/>
	 * 
	 * @param userList
	 */
	public void insert(int userId, List<UserInfo> userList);

}
