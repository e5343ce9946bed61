/*
 * Lists groups in created and joined sections, either for the user's own list or for another
 * user's, as chosen by the isMe flag. getView inflates the row layout whose resource id was given
 * as style and reuses convertView through its ViewHolder tag. It then sets the section header and,
 * for other users' lists, the block background from the isMy flags of the neighbouring records.
 * Tapping a row opens the group chat with the whole GroupInfo when isMe is set, or the group
 * detail screen otherwise, both with groupId and groupName extras.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.group.GroupChatActivity;
import com.norsazo.focus.activity.group.GroupDetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.utils.UIUtils;

public class UserGroupListAdapter extends DiguBaseAdapter<GroupInfo> {
	/**
	 * Layout resource id inflated for each row; it must contain the section, group_row, name, img,
	 * user_count and share_img_count views.
	 */
	private int listStyle;
	private boolean isMe;
	/**
	 * me is unboxed into isMe, so passing null throws NullPointerException.
	 */
	public UserGroupListAdapter(Context context, int style, Boolean me) {
		super(context);
		listStyle = style;
		isMe =me;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final GroupInfo info = mInfos.get(position);
		if ((convertView != null) && (convertView.getTag() != null)) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(listStyle, null);
			viewHolder.header = (TextView) convertView.findViewById(R.id.section);
			viewHolder.groupRow = convertView.findViewById(R.id.group_row);
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.memberCount = (TextView) convertView.findViewById(R.id.user_count);
			viewHolder.favoriteCount = (TextView) convertView.findViewById(R.id.share_img_count);
			convertView.setTag(viewHolder);
		}
		
		Boolean isMy = info.getIsMy();
		String me = "";
		// In the user's own list each header text is prefixed with "我".
		if(isMe)me="我";
		// A row heads its section when it is the first row or the row above is of the other kind
		// (created groups come first), so the headers follow the current data.
		if(isMy&&(position == 0||!mInfos.get(position-1).getIsMy())){
			viewHolder.header.setText(me+mContext.getString(R.string.the_create_group));
			viewHolder.header.setVisibility(View.VISIBLE);
		}else if(!isMy&&(position == 0||mInfos.get(position-1).getIsMy())){
			viewHolder.header.setText(me+mContext.getString(R.string.the_join_group));
			viewHolder.header.setVisibility(View.VISIBLE);
		}else{
			viewHolder.header.setVisibility(View.GONE);
		}
		
		// Only in other users' lists does the last row, or the last created group before the
		// joined ones, close its block with the bottom background and a 10dp gap below; other rows
		// get the middle background. The first clause catches the last row, provided getCount()
		// equals the list size, so position+1 is read only for earlier rows.
		if(!isMe&&position == getCount()-1||(!isMe&&mInfos.size()>1&&mInfos.get(position).getIsMy()&&!mInfos.get(position+1).getIsMy())){
			viewHolder.groupRow.setBackgroundResource(R.drawable.block_bottom_bg_btn);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = UIUtils.dip2px(10.0F);
            lp.topMargin = 0;
            viewHolder.groupRow.setLayoutParams(lp);
		}else if(!isMe){
			viewHolder.groupRow.setBackgroundResource(R.drawable.block_mid_bg_btn);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 0;
            lp.topMargin = 0;
            viewHolder.groupRow.setLayoutParams(lp);
		}
		viewHolder.groupName.setText(info.getGroupName());
		viewHolder.memberCount.setText(String.valueOf(info.getUserCount()));
		viewHolder.favoriteCount.setText(String.valueOf(info.getShareImgCount()));
		imageFetcher.loadImage(info.getCoverImg(), viewHolder.coverImg);
		
		// The group id is also kept as the row's tag.
		viewHolder.groupRow.setTag(info.getGroupId());
		
		final int groupId = info.getGroupId();
		final String groupName = info.getGroupName();
		
		viewHolder.groupRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent();
				// Only the own-list path passes the whole GroupInfo as "group".
				if(isMe){
					intent.putExtra("group", info);
					intent.setClass(mContext, GroupChatActivity.class);
				}else{
					intent.setClass(mContext, GroupDetailActivity.class);
				}
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", groupName);
				mContext.startActivity(intent);
				// For the own list the transition is applied through getParent(), so mContext must
				// then be an activity embedded in a parent activity.
				if(isMe){
					((Activity)mContext).getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);	
				}else{
					((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
				}
			}
		});
		return convertView;
	}

	
	/**
	 * Caches the row's child views once per inflated row; it is stored as the row's tag for reuse.
	 */
	static class ViewHolder {
        TextView header;
		View groupRow;
		TextView groupName;
		TextView memberCount;
		ImageView coverImg;
		TextView favoriteCount;
	}
}
