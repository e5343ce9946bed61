/*
 * Extends UserListAdapter to show a letter header above the first row of each initial, and to map
 * an index-bar letter to a row. Rows must already be sorted by firstAlp for the headers to group
 * correctly.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

/**
 * 按首字母分组的用户列表(通讯录好友), 每组第一条显示字母, 供ABCbar定位
 */
public class UserListAdapterWithABCsort extends UserListAdapter implements SectionIndexer {

	public UserListAdapterWithABCsort(Context context, int type) {
		super(context, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Relies on the holder tag that super.getView sets, including on the invite path.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		char letter = firstChar(position);
		// For initials A, A, B, headers show at rows 0 and 2.
		if (position == 0 || firstChar(position - 1) != letter) {
			viewHolder.header.setText(String.valueOf(letter));
			viewHolder.header.setVisibility(View.VISIBLE);
		} else {
			viewHolder.header.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 首字母大写, 没有首字母的归到'#'
	 */
	private char firstChar(int position) {
		String alp = mInfos.get(position).getFirstAlp();
		// Only the first character is used, upper-cased, so "zhang" gives 'Z'.
		return TextUtils.isEmpty(alp) ? '#' : alp.toUpperCase().charAt(0);
	}

	/**
	 * '#'(35)在最前; 没有该字母时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// '#' always maps to row 0, whether or not row 0 starts with '#'.
		if (section == '#') {
			return 0;
		}
		// A linear scan that returns the first row whose initial matches.
		for (int i = 0; i < getCount(); i++) {
			if (firstChar(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
