/*
 * Binds ContentInfo items to rows with a small thumbnail in a PinnedSectionListView, with showType
 * 1 marking date headers and 0 content rows. getView inflates tag_detail_small_pic_item for rows
 * without a cached ViewHolder, then shows either a date label or the title, excerpt, source, time,
 * thumbnail, comment count and read colour. A header whose day matches the previous item sets its
 * own showType to 0, so its reported view type changes after it has been drawn. The constructor
 * builds one margin set shared by all rows and records the hosting screen type.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.focus.FocusTagDetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.PinnedSectionListView;

public class ContentListSmallPicAdapter extends DiguBaseAdapter<ContentInfo> implements PinnedSectionListView.PinnedSectionListAdapter {

	static class ViewHolder{
		TextView title;
		TextView content;
		ImageView contentPic;
		TextView contentPicTxt;
		TextView commentCount;
		TextView from;
		TextView time;
		View item;
		TextView pinnedDateTV;
	}
	/**
	 * One params object is assigned to every inflated card, so its 10dp top and side margins and
	 * zero bottom margin apply to all rows.
	 */
	private LinearLayout.LayoutParams lp;
	private boolean isFocusTagDetail = false;
	
	public ContentListSmallPicAdapter(Context context) {
		super(context);
		// The cast requires the context to be an Activity; the flag is true only when it is a
		// FocusTagDetailActivity.
		isFocusTagDetail = (Activity)context instanceof FocusTagDetailActivity;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = UIUtils.dip2px(10);
		lp.rightMargin = UIUtils.dip2px(10);
		lp.leftMargin = UIUtils.dip2px(10);
		lp.bottomMargin = UIUtils.dip2px(0);
		
	}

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
		
		// Rows are reused only when tagged with a ViewHolder; new rows get the shared card params.
		if(convertView == null || convertView.getTag() == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_detail_small_pic_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView)convertView.findViewById(R.id.content);
			viewHolder.contentPic = (ImageView)convertView.findViewById(R.id.content_pic);
			viewHolder.contentPicTxt = (TextView)convertView.findViewById(R.id.content_pic_txt);
			viewHolder.item = convertView.findViewById(R.id.item);
			viewHolder.from = (TextView)convertView.findViewById(R.id.from);
			viewHolder.commentCount = (TextView)convertView.findViewById(R.id.comment_count);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			viewHolder.pinnedDateTV = (TextView) convertView.findViewById(R.id.pinned_date_tv);
			viewHolder.item.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(info.getShowType() == 1){
			viewHolder.item.setVisibility(View.GONE);
			if(position > 0){
				// Same day as the previous item: the label is hidden and this item becomes
				// showType 0 permanently; otherwise, or at position 0, month-day and weekday are
				// shown.
				if(TimeUtils.parseToShortDate(info.getContentTime()).contains(TimeUtils.parseToShortDate(mInfos.get(position-1).getContentTime()))){
					viewHolder.pinnedDateTV.setVisibility(View.GONE);
					info.setShowType(0);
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
			String content = StringUtils.removeContentHtml(info.getContent());
			
			// Titles over 30 characters become 30 plus an ellipsis, e.g. 35 becomes 33; a null
			// title passes through unchanged.
			if(title != null && title.length() > 30){
				title = title.substring(0, 30) + "...";
			}
			// Stripped content over 48 characters is cut to 48 plus an ellipsis, so a 50-character
			// excerpt shows 51 characters.
			if(content.length() > 48){
				content = content.substring(0, 48) + "...";
			}
			viewHolder.title.setText(title);
			viewHolder.content.setText(content);
			viewHolder.from.setText(""+info.getWebsite());
			viewHolder.time.setText(" · " + TimeUtils.getShortTime(info.getContentTime()));
			
			// The URL is passed with 220 by 220 to StringUtils.parseImageUrlToSize and the result
			// loaded; with no URL the thumbnail is hidden rather than cleared.
			if(info.getPicUrl() != null && !info.getPicUrl().equals("")){
				String picUrl = StringUtils.parseImageUrlToSize(info.getPicUrl(), 220, 220);
				imageFetcher.loadImage(picUrl, viewHolder.contentPic);
				viewHolder.contentPic.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.contentPic.setVisibility(View.GONE);
			}
			
			// The counter appears only for a positive count.
			if(info.getCommentCount() > 0){
				viewHolder.commentCount.setText(""+info.getCommentCount());
				viewHolder.commentCount.setVisibility(View.VISIBLE);
			}else{
				viewHolder.commentCount.setVisibility(View.GONE);
			}
			
			// readStatus 1 greys the title; otherwise black is set again so a recycled row does
			// not keep grey.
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
