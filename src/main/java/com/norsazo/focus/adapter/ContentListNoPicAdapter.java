/*
 * Binds ContentInfo items to text-only rows in a PinnedSectionListView, using showType 1 for date
 * headers and 0 for content rows. getView inflates tag_detail_no_pic_item for rows without a
 * cached ViewHolder, then either shows a date label or fills title, excerpt, source, time, comment
 * count and read colour. A header whose day matches the previous item demotes itself to showType
 * 0, which changes what getItemViewType reports for it afterwards.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.view.PinnedSectionListView;

public class ContentListNoPicAdapter extends DiguBaseAdapter<ContentInfo> implements PinnedSectionListView.PinnedSectionListAdapter{

	static class ViewHolder{
		TextView title;
		TextView from;
		TextView commentCount;
		TextView content;
		TextView time;
		View item;
		TextView pinnedDateTV;
	}
	
	public ContentListNoPicAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Starts DetailActivity with userId, contentId and position extras; mContext must be an
	 * Activity for the transition override.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ContentInfo info = mInfos.get(position);
		
		// Views lacking a ViewHolder tag are not reused, so a fresh row is inflated.
		if(convertView == null || convertView.getTag() == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_detail_no_pic_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.item = convertView.findViewById(R.id.item);
			viewHolder.from = (TextView)convertView.findViewById(R.id.from);
			viewHolder.commentCount = (TextView)convertView.findViewById(R.id.comment_count);
			viewHolder.content = (TextView)convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.pinnedDateTV = (TextView) convertView.findViewById(R.id.pinned_date_tv);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(info.getShowType() == 1){
			viewHolder.item.setVisibility(View.GONE);
			if(position > 0){
				// A header whose short date contains the previous item's hides its label and is
				// rewritten to a content row; position 0 always shows its date.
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
			
			viewHolder.item.setVisibility(View.VISIBLE);
			viewHolder.pinnedDateTV.setVisibility(View.GONE);
			
			// Title and HTML-stripped content are limited by StringUtils.subString to 36 and 64
			// characters.
			String title = StringUtils.subString(info.getTitle(), 36);
			String content = StringUtils.subString(StringUtils.removeContentHtml(info.getContent()), 64);
			viewHolder.title.setText(title);
			viewHolder.content.setText(content);
			// String concatenation turns the website value, whatever its type, into text; time
			// follows it after a dot separator.
			viewHolder.from.setText(""+info.getWebsite());
			
			viewHolder.time.setText(" · " + TimeUtils.getShortTime(info.getContentTime()));
			viewHolder.item.setTag(info.getContentId());
			
			// A count of zero or less hides the counter instead of showing 0.
			if(info.getCommentCount() > 0){
				viewHolder.commentCount.setText(""+info.getCommentCount());
				viewHolder.commentCount.setVisibility(View.VISIBLE);
			}else{
				viewHolder.commentCount.setVisibility(View.GONE);
			}
			
			// readStatus 1 greys the title; any other value restores black, which recycled rows
			// need.
			if(info.getReadStatus() == 1){
				viewHolder.title.setTextColor(Color.GRAY);
			}else{
				viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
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
