package com.norsazo.focus.utils;

import com.norsazo.focus.commom.bean.MsgInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * 消息按时间("yyyy-MM-dd HH:mm:ss")排序,新的在前;没有时间的排在最后
 */
public class MsgInfoTimeSortComparator implements Comparator<MsgInfo> {

	@Override
	public int compare(MsgInfo lhs, MsgInfo rhs) {
		return Long.compare(timeOf(rhs), timeOf(lhs));
	}

	private long timeOf(MsgInfo info) {
		Date date = TimeUtils.stringToDate(info.getTime());
		return date != null ? date.getTime() : 0;
	}
}
