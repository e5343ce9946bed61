/*
 * Binds DynamicInfo items into list rows that show the poster's avatar, optional friend summaries,
 * a strip of known-friend avatars, and a title plus tile area whose content depends on the item's
 * type. Rows are recycled through a ViewHolder kept in the view's tag, so every bind rewrites or
 * resets each child it touches. Clicks go through three inner listeners that capture an id at bind
 * time and start the profile, group or content detail screen with a shared slide transition. The
 * listeners cast the adapter's context to Activity, so the adapter must be built with an Activity.
 * mInfos, inflater and imageFetcher come from the base adapter.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.group.GroupDetailActivity;
import com.norsazo.focus.activity.person.ProfileActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListAdapter extends DiguBaseAdapter<DynamicInfo>{

	
	public DynamicListAdapter(Context mContext) {
		super(mContext);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		DynamicInfo info = mInfos.get(position);
		// A recycled row is reused only if it carries a holder; otherwise a fresh row is inflated
		// and its children are looked up once and cached in the tag, so later binds skip
		// findViewById.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dynamic_item, null);
			viewHolder.imgIV = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title);
			viewHolder.groupLL = (LinearLayout) convertView.findViewById(R.id.group_ll);
			viewHolder.friendsSummaryTV = (TextView) convertView.findViewById(R.id.friends_summary);
			viewHolder.pics = (LinearLayout) convertView.findViewById(R.id.pics);
			viewHolder.hisFriends = (TextView) convertView.findViewById(R.id.his_friends);
			viewHolder.ico = convertView.findViewById(R.id.ico);
			convertView.setTag(viewHolder);
		}
		
		imageFetcher.loadImage(info.getUserHead(), viewHolder.imgIV);
		// A new listener is made on every bind so the click opens the profile of the item now
		// shown, not of the item the row first held.
		viewHolder.imgIV.setOnClickListener(new ToProfileClick(info.getUserId()));
		String userName = info.getUserName();
		String groupName = info.getGroupName();
		String groupUserName = info.getGroupUserName();
		int groupUserCount = info.getGroupUserCount();
		int type = info.getType();
		int myFriendsCount = info.getMyFriendsCount();
		int hisFriendsCount = info.getHisFriendsCount();
		JSONArray json = info.getPics();
		int count = json.length();
		JSONArray myFreinds = info.getMyFriends();
		// A zero count hides the line; otherwise it reads as "and N of userName's friends", with
		// the number and name set in their own color.
		if (hisFriendsCount == 0) {
			viewHolder.hisFriends.setVisibility(View.GONE);
		}else{
			viewHolder.hisFriends.setText(Html.fromHtml("以及 <font color='#525252'> " + hisFriendsCount+ " </font>个<font color='#525252'> " + userName + " </font>的好友"));
			viewHolder.hisFriends.setVisibility(View.VISIBLE);
		}
				
		// The summary text and the ico view always share visibility, both keyed on myFriendsCount.
		if (myFriendsCount == 0) {
			viewHolder.friendsSummaryTV.setVisibility(View.GONE);
			viewHolder.ico.setVisibility(View.GONE);
		}else{
			viewHolder.friendsSummaryTV.setText(Html.fromHtml("<font color='#525252'> " + groupName + " </font>有<font color='#525252'> " + myFriendsCount + " </font>个你认识的好友"));
			viewHolder.friendsSummaryTV.setVisibility(View.VISIBLE);
			viewHolder.ico.setVisibility(View.VISIBLE);
		}
	
		
		
		// Visibility here follows the length of the myFriends array, not myFriendsCount, so the
		// strip and the summary line are decided independently.
		if (myFreinds.length() == 0) {
			viewHolder.pics.setVisibility(View.GONE);
		}else{
			viewHolder.pics.setVisibility(View.VISIBLE);
		}
		// A recycled row still holds the previous item's avatars, so they are cleared before
		// adding; without this they would pile up across binds.
		viewHolder.pics.removeAllViews();
		for (int i = 0; i < myFreinds.length(); i++) {
			try {
				// Each entry needs "userHead" and "userId"; an entry missing either throws, is
				// skipped, and the loop goes on with the rest.
				JSONObject jsonObject = myFreinds.getJSONObject(i);
				LinearLayout ls = (LinearLayout) inflater.inflate(R.layout.dynamic_item_head, null);
				ImageView headPic = (ImageView) ls.findViewById(R.id.head_pic);
				imageFetcher.loadImage(jsonObject.getString("userHead"), headPic);
				ls.setOnClickListener(new ToProfileClick(jsonObject.getInt("userId")));
				viewHolder.pics.addView(ls);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Type 105 builds one tile per pics entry: with 3 entries the title says 3 were added and
		// three tiles are added, each opening the content detail with its "contentId" and the
		// poster's user id.
		if (type == 105) {
			viewHolder.titleTV.setText(Html.fromHtml("<font color='#525252'> " + userName + " </font>"
					+ "在<font color='#525252'> "+groupName+" </font>新增" + count+"个收藏"));
			viewHolder.titleTV.setOnClickListener(new ToGroupClick(info.getGroupId()));
			viewHolder.groupLL.removeAllViews();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jsonObject = json.getJSONObject(i);
					LinearLayout ls = (LinearLayout) inflater.inflate(R.layout.dynamic_item_group, null);
					ImageView groupPic = (ImageView) ls.findViewById(R.id.group_pic);
					TextView groupNameTV = (TextView) ls.findViewById(R.id.group_name);
					imageFetcher.loadImage(jsonObject.getString("url"), groupPic);
					groupNameTV.setText(jsonObject.getString("title"));
					viewHolder.groupLL.addView(ls);
					ls.setOnClickListener(new ToContentClick(jsonObject.getInt("contentId"), info.getUserId()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning here keeps the later type branches and the fallback reset from overwriting
			// this layout.
			return convertView;
		}
		// Types 103 and 104 share one tile: its single picture is hidden and the pics entries are
		// drawn instead as small squares inside content_grid.
		if (type == 103 || type == 104) {
			viewHolder.titleTV.setText(Html.fromHtml("<font color='#525252'> " + userName + " </font>加入圈子"
					+ "<font color='#525252'> "+groupName+" </font>"));
			viewHolder.titleTV.setOnClickListener(new ToGroupClick(info.getGroupId()));
			viewHolder.groupLL.removeAllViews();
			LinearLayout ls = (LinearLayout) inflater.inflate(R.layout.dynamic_item_group, null);
			RelativeLayout ll = (RelativeLayout) ls.findViewById(R.id.content_grid);
			TextView groupNameTV = (TextView) ls.findViewById(R.id.group_name);
			ImageView groupPic = (ImageView) ls.findViewById(R.id.group_pic);
			groupPic.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			
			// Lay the pictures out as a 2x2 grid
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jsonObject = json.getJSONObject(i);
					ImageView iv = new ImageView(mContext);
					imageFetcher.loadImage(jsonObject.getString("url"), iv);
					// Each square is 29dp with 30dp offsets: index 0 top-left, 1 shifted right, 2
					// shifted down, 3 both, leaving a 1dp gap; entries from index 4 on get no
					// margins and sit over the top-left square.
					RelativeLayout.LayoutParams ilp  = new RelativeLayout.LayoutParams(UIUtils.dip2px(29), UIUtils.dip2px(29));
					if (i == 1 || i == 3) {
						ilp.leftMargin = UIUtils.dip2px(30);
						ilp.topMargin = 0;
					}
					if (i == 3 || i == 2) {
						ilp.topMargin = UIUtils.dip2px(30);
					}
					iv.setLayoutParams(ilp);
					ll.addView(iv);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// The caption puts the creator name and member count on two lines.
			groupNameTV.setText(Html.fromHtml("创建者 " + "<font color='#525252'>" 
			+ groupUserName + "</font><br/>" +"<font color='#525252'>" + groupUserCount + "</font> 成员"));
			viewHolder.groupLL.addView(ls);
			
			// The grid opens the group, while the caption opens the profile for the item's user
			// id.
			ll.setOnClickListener(new ToGroupClick(info.getGroupId()));
			groupNameTV.setOnClickListener(new ToProfileClick(info.getUserId()));
			return convertView;
		}
		
		// Any other type has no title or tiles, so a recycled row drops the previous item's.
		viewHolder.titleTV.setText("");
		// The listener is cleared too, so a recycled title no longer opens the group of the item
		// the row held before.
		viewHolder.titleTV.setOnClickListener(null);
		viewHolder.groupLL.removeAllViews();
		return convertView;
	}
	
	
	
	
	/**
	 * Children of one row, looked up once at inflation and reused while the row is recycled.
	 */
	static class ViewHolder {
		View dynamicRow;
		ImageView imgIV;
		TextView titleTV;
		LinearLayout groupLL;
		TextView friendsSummaryTV;
		LinearLayout pics;
		TextView hisFriends;
		View ico;
	}
	
	/**
	 * Opens ProfileActivity with the captured id under the "uid" extra.
	 */
	class ToProfileClick implements View.OnClickListener{
		int userId;
		public ToProfileClick(int userId) {
			this.userId = userId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, ProfileActivity.class);
			intent.putExtra("uid", userId);
			((Activity)mContext).startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}
	}
	
	
	/**
	 * Opens GroupDetailActivity with the captured id under the "groupId" extra.
	 */
	class ToGroupClick implements View.OnClickListener{
		int groupId;
		public ToGroupClick(int groupId) {
			this.groupId = groupId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, GroupDetailActivity.class);
			intent.putExtra("groupId", groupId);
			((Activity)mContext).startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}
	}
	
	
	/**
	 * Opens DetailActivity with both the content id and the user id as extras.
	 */
	class ToContentClick implements View.OnClickListener{
		int contentId;
		int userId;
		public ToContentClick(int contentId, int userId) {
			this.contentId = contentId;
			this.userId = userId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, DetailActivity.class);
			intent.putExtra("contentId", contentId);
			intent.putExtra("userId", userId);
			((Activity)mContext).startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}
	}
	
}
