/*
 * Shows group members with avatar and name. Tapping a row opens that member's profile through
 * ToProfileClick.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToProfileClick;
import com.norsazo.focus.db.model.UserInfo;

/**
 * 群成员列表, 点击进入成员主页
 */
public class MemberListAdapter extends DiguBaseAdapter<UserInfo> {

	public MemberListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo info = mInfos.get(position);
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.member_list_item, null);
			viewHolder.userRow = convertView.findViewById(R.id.user_row);
			viewHolder.headPic = (ImageView) convertView.findViewById(R.id.head_pic);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(viewHolder);
		}
		viewHolder.userName.setText(info.getUserName());
		imageFetcher.loadImage(info.getHeadPic(), viewHolder.headPic);
		// Rebuilt on each bind, so a recycled row points to the current user.
		viewHolder.userRow.setOnClickListener(new ToProfileClick(mContext, info.getUserId()));
		return convertView;
	}

	static class ViewHolder {
		View userRow;
		ImageView headPic;
		TextView userName;
	}
}
