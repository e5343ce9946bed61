/*
 * Binds friend-circle entries into list rows. Each entry is a comment on a piece of content, and
 * its row shows the commenter's head picture, name, short time and expression-converted text, plus
 * the content's title and picture. getView reuses rows through the ViewHolder tag and sets every
 * listener again on each call, because a recycled row would otherwise still act on the entry it
 * showed before. Head and name open the sender's profile, and the share button hands the
 * ContentInfo to the handler as message 103. The content area and the comment button open a detail
 * screen through contentClick.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.recommentNews.RecommentDetailPagersActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToProfileClick;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FriendsCircleContentInfo;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.Trace;

public class TimelineListAdapter extends DiguBaseAdapter<FriendsCircleContentInfo>{
	
	static class ViewHolder {
		ImageView headPic;
		TextView userName;
		TextView time;
		View item;
		TextView commentContent;
		TextView contentTitle;
		ImageView contentPic;
		View commentBtn;
		View shareBtn;
		View contentLL;
	}
	
	public TimelineListAdapter(Context context, boolean isMyComment) {
		 super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final FriendsCircleContentInfo info = mInfos.get(position);

		ViewHolder viewHolder;
        // A recycled view without a holder tag is inflated again rather than cast, so the holder
        // used below is never null.
        if (convertView == null || convertView.getTag() == null) {
        	viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.timeline_item, null);
            viewHolder.headPic = (ImageView) convertView.findViewById(R.id.head_pic);
            viewHolder.item = convertView.findViewById(R.id.item);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.commentContent = (TextView)convertView.findViewById(R.id.comment_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.contentTitle = (TextView) convertView.findViewById(R.id.content_title);
            viewHolder.contentPic = (ImageView) convertView.findViewById(R.id.content_pic);            
            viewHolder.contentLL = convertView.findViewById(R.id.content_ll);
            viewHolder.commentBtn = convertView.findViewById(R.id.comment_btn);
            viewHolder.shareBtn = convertView.findViewById(R.id.share_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Rows whose entry or content info is null are returned without any binding.
        if (info != null && info.getContentInfo() != null) {
    			ContentInfo contentInfo = info.getContentInfo();
        		if(contentInfo != null){
	    			String title = info.getContentInfo().getTitle();
	    			viewHolder.contentTitle.setText(title);
	    			imageFetcher.loadImage(StringUtils.parseImageUrlToSize(info.getContentInfo().getPicUrl(), 100, 100), viewHolder.contentPic);
	    			viewHolder.shareBtn.setOnClickListener(new View.OnClickListener(){						
						@Override
						public void onClick(View v) {
							// handleMessage is called directly, so the handler's code runs at once
							// on the click's thread instead of being queued.
							handler.handleMessage(handler.obtainMessage(103, 0, 0, info
									.getContentInfo()));
						}							
					});
        		}
        		String commentContent = info.getCommentContent();
    	        String userName = info.getSenderName();
    	        String shortTime = TimeUtils.getShortTime(info.getCommentTime());
    	        Trace.log(commentContent);
    	        viewHolder.commentContent.setText(FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, commentContent));
    			viewHolder.time.setText(shortTime);
    			viewHolder.userName.setText(userName);
    	        viewHolder.headPic.setVisibility(View.VISIBLE);
    	        imageFetcher.loadImage(info.getSenderHead(), viewHolder.headPic);
    	        // An empty picture URL hides the picture view. Any other value shows it and loads
    	        // the URL returned by StringUtils.parseImageUrlToSize with 100 and 100.
    	        if(info.getContentInfo().getPicUrl().equals("")){
    	        	viewHolder.contentPic.setVisibility(View.GONE);
    	        }else{
    	        	viewHolder.contentPic.setVisibility(View.VISIBLE);
    	        	imageFetcher.loadImage(StringUtils.parseImageUrlToSize(info.getContentInfo().getPicUrl(), 100, 100), viewHolder.contentPic);
    	        }
    	        // Both listeners target the same entry; only the comment button passes true, which
    	        // reaches the detail screen as the openCommentPop extra.
    	        viewHolder.contentLL.setOnClickListener(new contentClick(info, false));
    	        viewHolder.commentBtn.setOnClickListener(new contentClick(info, true));
    	        viewHolder.headPic.setOnClickListener(new ToProfileClick(mContext, info.getSenderId()));
    	 		viewHolder.userName.setOnClickListener(new ToProfileClick(mContext, info.getSenderId()));

        }
		return convertView;
	}
	
	/**
	 * Opens the detail screen for the entry's content. newsType 1 picks
	 * RecommentDetailPagersActivity and every other value picks DetailActivity; the contentId and
	 * openCommentPop extras go with either.
	 */
	class contentClick implements View.OnClickListener{
			
			boolean isOpenComment;
			FriendsCircleContentInfo info;
			
			public contentClick(FriendsCircleContentInfo info, boolean isOpenComment){
				this.info = info;
				this.isOpenComment = isOpenComment;
			}

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				
				if(info.getContentInfo().getNewsType() == 1)
				{
					intent.setClass(mContext, RecommentDetailPagersActivity.class);
				}
				else
				{
					intent.setClass(mContext, DetailActivity.class);
				}
				
				intent.putExtra("contentId", info.getContentInfo().getContentId());
				intent.putExtra("openCommentPop", isOpenComment);
				// mContext must be an Activity, because the transition call that follows casts it
				// and would throw ClassCastException otherwise.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
						R.anim.translate_scale_out);				
			}			
	}	
	
}
