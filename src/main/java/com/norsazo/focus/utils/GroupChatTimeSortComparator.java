package com.norsazo.focus.utils;

import com.norsazo.focus.db.model.GroupChatModel;

import java.util.Comparator;

/**
 * 聊天按发送时间排序,早的在前
 */
public class GroupChatTimeSortComparator implements Comparator<GroupChatModel> {

	@Override
	public int compare(GroupChatModel lhs, GroupChatModel rhs) {
		return lhs.getCreateTime().compareTo(rhs.getCreateTime());
	}
}
