/*
 * Binds a list of ContentInfo items to large-picture rows for a PinnedSectionListView, where each
 * item's showType selects a date header (1) or a content card (0). getView inflates
 * tag_detail_item for rows without a cached ViewHolder and fills either the header date or the
 * card's title, time, picture or excerpt, background colour and sharer details. A header whose day
 * matches the previous item rewrites its own showType to 0, so the view type reported for that
 * position changes once it has been rendered. Card sizes come from the screen width in Constant
 * and are fixed at construction.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.PinnedSectionListView;

public class ContentListAdapter extends DiguBaseAdapter<ContentInfo> implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * One params object for the card and one for its picture, each shared by every inflated row,
	 * so changing either affects all rows at once.
	 */
	private LinearLayout.LayoutParams lp;
	private RelativeLayout.LayoutParams ilp;
	
	static class ViewHolder{
		ImageView contentPicIV;
		ImageView userhead;
		TextView title;
		TextView contentTV;
		TextView timeTV;
		View item;
		View groupContextInfo;
		TextView groupContentTitle;
		TextView userName;
		TextView pinnedDateTV;
	}
	
	public ContentListAdapter(Context context) {
		super(context);
		// Width is the screen width minus 20dp, matching the 10dp side margins set below; height
		// is half the width minus 40dp above 720 px, else contentListHeight minus 20dp. At 1080 px
		// the card is 540 px minus 40dp tall.
		if(Constant.screenWidth > 720){
			ilp = new RelativeLayout.LayoutParams(Constant.screenWidth - UIUtils.dip2px(20), Constant.screenWidth/2 - UIUtils.dip2px(40));
			lp = new LinearLayout.LayoutParams(Constant.screenWidth - UIUtils.dip2px(20), Constant.screenWidth/2 - UIUtils.dip2px(40));
		}else{
			ilp = new RelativeLayout.LayoutParams(Constant.screenWidth - UIUtils.dip2px(20), Constant.contentListHeight - UIUtils.dip2px(20));
			lp = new LinearLayout.LayoutParams(Constant.screenWidth - UIUtils.dip2px(20), Constant.contentListHeight - UIUtils.dip2px(20));
		}
		lp.leftMargin = UIUtils.dip2px(10);
		lp.rightMargin = UIUtils.dip2px(10);
		lp.topMargin = UIUtils.dip2px(5);
	}
	
	/**
	 * Opens DetailActivity with the item's userId, contentId and position as extras; the cast for
	 * the transition requires mContext to be an Activity.
	 */
	class itemClick implements View.OnClickListener{
		
		ContentInfo info;
		int position;
		
		public itemClick(ContentInfo info, int position){
			this.info = info;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, DetailActivity.class);
			intent.putExtra("userId", info.getUserId());
			intent.putExtra("contentId", info.getContentId());
			intent.putExtra("position", position);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.translate_scale_out);
		}
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ContentInfo info = mInfos.get(position);
		
		// Only views tagged with a ViewHolder are reused; otherwise a row is inflated and given
		// the shared layout params.
		if(convertView == null || convertView.getTag() == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_detail_item, null);
			viewHolder.contentPicIV = (ImageView)convertView.findViewById(R.id.content_pic);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.contentTV = (TextView)convertView.findViewById(R.id.content);
			viewHolder.timeTV = (TextView)convertView.findViewById(R.id.time);
			viewHolder.item = convertView.findViewById(R.id.item);
			viewHolder.groupContextInfo = convertView.findViewById(R.id.group_content_info);
			viewHolder.groupContentTitle = (TextView) convertView.findViewById(R.id.group_content_title);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.pinnedDateTV = (TextView) convertView.findViewById(R.id.pinned_date_tv);
			viewHolder.userhead = (ImageView) convertView.findViewById(R.id.head_pic);
			
			viewHolder.contentPicIV.setLayoutParams(ilp);
			viewHolder.item.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(info.getShowType() == 1){
			viewHolder.item.setVisibility(View.GONE);
			if(position > 0){
				// If this item's short date contains the previous item's, the header is redundant:
				// its label is hidden and the item is demoted to showType 0 for good.
				if(TimeUtils.parseToShortDate(mInfos.get(position).getContentTime()).contains(TimeUtils.parseToShortDate(mInfos.get(position-1).getContentTime()))){
					viewHolder.pinnedDateTV.setVisibility(View.GONE);
					mInfos.get(position).setShowType(0);
				}else{
					viewHolder.pinnedDateTV.setVisibility(View.VISIBLE);
					viewHolder.pinnedDateTV.setText("" + TimeUtils.parseToMonthDay(info.getContentTime()) + " " + TimeUtils.getWeekDay(info.getContentTime()));
				}
			}else{
				viewHolder.pinnedDateTV.setVisibility(View.VISIBLE);
				viewHolder.pinnedDateTV.setText("" + TimeUtils.parseToMonthDay(info.getContentTime()) + " " + TimeUtils.getWeekDay(info.getContentTime()));
			}
			
		}else{
			viewHolder.pinnedDateTV.setVisibility(View.GONE);
			viewHolder.item.setVisibility(View.VISIBLE);
			String title = info.getTitle();
			// Titles over 34 characters become 34 plus an ellipsis (40 becomes 37); null or empty
			// titles leave the TextView as it was.
			if(title != null && !title.equals("")){
				if(title.length() > 34){
					title =  title.substring(0, 34) + "...";
				}
				viewHolder.title.setText(title);
			}
			
			if(info.getContentTime() != null){
				viewHolder.timeTV.setText(TimeUtils.getShortTime(info.getContentTime()));
			}
			
			// Without a picture URL the bitmap is cleared so a recycled row drops its old image,
			// and up to 64 characters of HTML-stripped content show instead, with no ellipsis.
			if(info.getPicUrl() != null && !info.getPicUrl().equals("")){
				imageFetcher.loadImage(info.getPicUrl(), viewHolder.contentPicIV);
				viewHolder.contentTV.setVisibility(View.GONE);
			}
			else{
				viewHolder.contentPicIV.setImageBitmap(null);
				String content = info.getContent();
				content = StringUtils.removeContentHtml(content);
				if(content.length() > 64){
					content = content.substring(0, 64);
				}
				viewHolder.contentTV.setText(content);
				viewHolder.contentTV.setVisibility(View.VISIBLE);
			}
			
			// Six characters are read as hex RRGGBB; values Color.parseColor rejects are logged
			// and skipped.
			if(!TextUtils.isEmpty(info.getAvgColor()) && info.getAvgColor().length()==6){
				try {
					int color = Color.parseColor("#"+info.getAvgColor());
					viewHolder.contentPicIV.setBackgroundColor(color);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			viewHolder.item.setTag(info.getContentId());
			// The sharer view shortens the title again to 14 plus an ellipsis, working on the
			// already cut text: 40 characters become 37, then 17.
			if(info.getUserId() > 0){
				if(title != null && title.length() > 14){
					title =  title.substring(0, 14) + "...";
				}
				viewHolder.groupContextInfo.setVisibility(View.VISIBLE);
				viewHolder.groupContentTitle.setText(title);
				viewHolder.userName.setText(info.getUserName() + " 分享");
				imageFetcher.loadImage(info.getUserHead(), viewHolder.userhead);
			}else{
				viewHolder.groupContextInfo.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mInfos.get(position).getShowType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}
}
