package com.norsazo.focus.db.service;

import com.norsazo.focus.db.model.FocusTagInfo;

import java.util.List;

/**
 * 
 * 类名：FocusTagInfoService <br/>
 * 功能：按标签关注信息service <br/>
 * 
 */
public interface FocusTagInfoService {

	/**
	 * 方法名：getMyFocus <br/>
	 * 功能描述：获得我关注的标签列表 <br/>
	 * 
	 * @return List<FocusTagInfo>
	 */
	public List<FocusTagInfo> getMyFocus();

	/**
	 * 方法名：getMyFocusByFocusId <br/>
	 * 功能描述：通过关注标签id获得被关注信息 <br/>
	 * 
	 * @return List<FocusTagInfo>
	 */
	public List<FocusTagInfo> getMyFocusByFocusId(int focusTagId);

	/**
	 * 方法名：delete <br/>
	 * 功能描述：删除被关注标签 <br/>
	 * 
	 * @param userId
	 * @param focusId
	 */
	public void delete(int userId, int focusId);

	/**
	 * 方法名：insert <br/>
	 * 功能描述：将我关注的标签修改 <br/>
	 * 
	 * @param userId
	 * @param focusTags
	 */
	public void insert(int userId, List<FocusTagInfo> focusTags);

}
