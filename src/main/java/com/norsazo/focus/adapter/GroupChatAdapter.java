/*
 * Renders group chat messages as rows, placing the current user's messages on the right and
 * everyone else's on the left, with a text, shared-content card or picture body. Each row reuses
 * one inflated layout that holds both sides. Every bind therefore hides the views of the other
 * side and of the other body kinds. A time label appears above a message only when it is first or
 * at least five minutes after the one before. Join and notice messages hide both sides and reuse
 * that label to show their text, and clicks on avatars, cards and pictures open the profile,
 * detail and image viewer screens.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.focus.ImageViewerActivity;
import com.norsazo.focus.activity.person.ProfileActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.view.DefaultImageView;

import java.util.Date;

/**
 * 
 * <p>群消息适配类.
 * <p>显示类型:文字,图片,关注内容
 * 
 */
public class GroupChatAdapter extends DiguBaseAdapter<GroupChatModel> {

	private int lastPosition;

	public GroupChatAdapter(Context context) {
		super(context);
	}
	public View getView(final int position, View view, ViewGroup parent) {
		// mInfos holds messages in display order; the time rule below reads the item just before
		// this position.
		final GroupChatModel chatInfo = mInfos.get(position);
		
		ViewHolder viewHolder;
		// A view without a holder tag is inflated fresh and its child views are cached, so later
		// binds of a reused view skip the lookups.
		if(view == null || view.getTag()==null){
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.chat_module, null);
			viewHolder.userHeadLeft = (DefaultImageView) view.findViewById(R.id.user_head_left);
			viewHolder.userHeadRight = (DefaultImageView) view.findViewById(R.id.user_head_right);
			viewHolder.contentLeft = (TextView) view.findViewById(R.id.content_left);
			viewHolder.contentRight = (TextView) view.findViewById(R.id.content_right);
			viewHolder.contentRLLeft = (RelativeLayout) view.findViewById(R.id.content_rl_left);
			viewHolder.contentRLRight = (RelativeLayout) view.findViewById(R.id.content_rl_right);
			viewHolder.groupContentRLLeft = (RelativeLayout) view.findViewById(R.id.group_content_rl_left);
			viewHolder.groupContentRLRight = (RelativeLayout) view.findViewById(R.id.group_content_rl_right);
			viewHolder.titleViewLeft = (TextView) view.findViewById(R.id.group_content_title_left);
			viewHolder.titleViewRight = (TextView) view.findViewById(R.id.group_content_title_right);
			viewHolder.coverViewLeft = (ImageView) view.findViewById(R.id.group_content_cover_left);
			viewHolder.coverViewRight = (ImageView) view.findViewById(R.id.group_content_cover_right);
			viewHolder.summaryViewLeft = (TextView) view.findViewById(R.id.group_content_summary_left);
			viewHolder.summaryViewRight = (TextView) view.findViewById(R.id.group_content_summary_right);
			viewHolder.webViewLeft = (TextView) view.findViewById(R.id.group_content_web_left);
			viewHolder.webViewRight = (TextView) view.findViewById(R.id.group_content_web_right);
			viewHolder.imageViewLeft = (DefaultImageView) view.findViewById(R.id.content_image_left);
			viewHolder.imageViewRight = (DefaultImageView) view.findViewById(R.id.content_image_right);
			viewHolder.sendTimeView = (TextView) view.findViewById(R.id.send_time);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Messages whose sender id equals the logged-in id from Constant go on the right side.
		final int loginUid=Constant.USERID;
		final int sendUid=chatInfo.getUserId();
		if(loginUid==sendUid){ //从右边发送
			// Hide every left-side view so a reused row shows only the right side.
			viewHolder.userHeadLeft.setVisibility(View.GONE);
			viewHolder.contentRLLeft.setVisibility(View.GONE);
			viewHolder.groupContentRLLeft.setVisibility(View.GONE);
			viewHolder.imageViewLeft.setVisibility(View.GONE);
			viewHolder.userHeadRight.setVisibility(View.VISIBLE);
			viewHolder.contentRLRight.setVisibility(View.VISIBLE);
			// The avatar opens the sender's profile; see UserHeadClick.
			viewHolder.userHeadRight.setOnClickListener(new UserHeadClick(sendUid));
			// A chat type other than text, news or image sets no body views in this branch; join
			// and notice rows are handled after the time rule.
			if(chatInfo.getChatType()==GroupChatModel.GroupChatType.text){
				viewHolder.imageViewRight.setVisibility(View.GONE);
				viewHolder.groupContentRLRight.setVisibility(View.GONE);
				viewHolder.contentRight.setVisibility(View.VISIBLE);
				
				viewHolder.contentRight.setText(FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, chatInfo.getContent()));
				imageFetcher.loadImage(chatInfo.getUserHead(), viewHolder.userHeadRight);
			}else if(chatInfo.getChatType()==GroupChatModel.GroupChatType.news){
				viewHolder.contentRight.setVisibility(View.GONE);
				viewHolder.imageViewRight.setVisibility(View.GONE);
				viewHolder.groupContentRLRight.setVisibility(View.VISIBLE);
				String summary=chatInfo.getContent();
				// The summary is the content with HTML removed, then cut to
				// CHAT_NEWS_CONTENT_LENGTH.
				summary=StringUtils.subString(StringUtils.removeContentHtml(summary),Constant.CHAT_NEWS_CONTENT_LENGTH);
				viewHolder.titleViewRight.setText(chatInfo.getTitle());
				imageFetcher.loadImage(chatInfo.getPicKey(), viewHolder.coverViewRight);
				viewHolder.summaryViewRight.setText(summary);
				String website=chatInfo.getMsgSource();
				// A null or blank source is shown as "网络".
				if(website==null || website.trim().equals("")) website="网络";
				viewHolder.webViewRight.setText(website);
				imageFetcher.loadImage(chatInfo.getUserHead(), viewHolder.userHeadRight);
				// Tapping the card opens DetailActivity for the message's content id.
				viewHolder.groupContentRLRight.setOnClickListener(new GroupContentClick(chatInfo.getContentId()));
			}else if(chatInfo.getChatType()==GroupChatModel.GroupChatType.image){
				viewHolder.imageViewRight.setVisibility(View.VISIBLE);
				viewHolder.groupContentRLRight.setVisibility(View.GONE);
				viewHolder.contentRight.setVisibility(View.GONE);
				//加载图片
				if(chatInfo.getPicType()==GroupChatModel.PicType.web){
					String imageUrl=chatInfo.getPicKey();
					imageUrl=imageUrl.substring(imageUrl.lastIndexOf("/"),imageUrl.length());
					imageUrl="http://images-fast.example/width/" + Constant.CHAT_IMAGE_WIDTH + imageUrl;
					imageFetcher.loadImage(imageUrl, viewHolder.imageViewRight);
				}else{
					// Other pictures are decoded from the key as a local file path.
					Bitmap bm = BitmapFactory.decodeFile(chatInfo.getPicKey());
					viewHolder.imageViewRight.setImageBitmap(bm);
				}
				imageFetcher.loadImage(chatInfo.getUserHead(), viewHolder.userHeadRight);
				// Tapping the picture opens it full screen; see ImageClick.
				viewHolder.imageViewRight.setOnClickListener(new ImageClick(chatInfo));
			}
		}else{ //从左边发送
			// Mirror of the right-side branch: hide every right-side view, then fill the left-side
			// ones.
			viewHolder.userHeadRight.setVisibility(View.GONE);
			viewHolder.contentRLRight.setVisibility(View.GONE);
			viewHolder.groupContentRLRight.setVisibility(View.GONE);
			viewHolder.imageViewRight.setVisibility(View.GONE);
			viewHolder.contentRLLeft.setVisibility(View.VISIBLE);
			viewHolder.userHeadLeft.setVisibility(View.VISIBLE);
			viewHolder.userHeadLeft.setOnClickListener(new UserHeadClick(sendUid));
			if(chatInfo.getChatType()==GroupChatModel.GroupChatType.text){
				viewHolder.groupContentRLLeft.setVisibility(View.GONE);
				viewHolder.contentLeft.setVisibility(View.VISIBLE);
				viewHolder.imageViewLeft.setVisibility(View.GONE);
				viewHolder.contentLeft.setText(FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, chatInfo.getContent()));
				imageFetcher.loadImage(chatInfo.getUserHead(), viewHolder.userHeadLeft);
			}else if(chatInfo.getChatType()==GroupChatModel.GroupChatType.news){
				viewHolder.contentLeft.setVisibility(View.GONE);
				viewHolder.imageViewLeft.setVisibility(View.GONE);
				viewHolder.groupContentRLLeft.setVisibility(View.VISIBLE);
				String summary=chatInfo.getContent();
				summary=StringUtils.subString(StringUtils.removeContentHtml(summary),Constant.CHAT_NEWS_CONTENT_LENGTH);
				viewHolder.titleViewLeft.setText(chatInfo.getTitle());
				imageFetcher.loadImage(chatInfo.getPicKey(), viewHolder.coverViewLeft);
				viewHolder.summaryViewLeft.setText(summary);
				String website=chatInfo.getMsgSource();
				if(website==null || website.trim().equals("")) website="网络";
				viewHolder.webViewLeft.setText(website);
				imageFetcher.loadImage(chatInfo.getUserHead(), viewHolder.userHeadLeft);
				viewHolder.groupContentRLLeft.setOnClickListener(new GroupContentClick(chatInfo.getContentId()));
			}else if(chatInfo.getChatType()==GroupChatModel.GroupChatType.image){
				viewHolder.contentLeft.setVisibility(View.GONE);
				viewHolder.groupContentRLLeft.setVisibility(View.GONE);
				viewHolder.imageViewLeft.setVisibility(View.VISIBLE);
				//加载图片
				if(chatInfo.getPicType()==GroupChatModel.PicType.web){
					String imageUrl=chatInfo.getPicKey();
					imageUrl=imageUrl.substring(imageUrl.lastIndexOf("/"),imageUrl.length());
					imageUrl="http://images-fast.example/width/" + Constant.CHAT_IMAGE_WIDTH + imageUrl;
					imageFetcher.loadImage(imageUrl, viewHolder.imageViewLeft);
				}else{
					Bitmap bm = BitmapFactory.decodeFile(chatInfo.getPicKey());
					viewHolder.imageViewLeft.setImageBitmap(bm);
				}
				
				imageFetcher.loadImage(chatInfo.getUserHead(), viewHolder.userHeadLeft);
				viewHolder.imageViewLeft.setOnClickListener(new ImageClick(chatInfo));
			}
		}
		boolean showTime=true;
		Date createTime = chatInfo.getCreateTime();
		// Join and notice messages skip the time rule; their label is filled with the message text
		// further down.
		if(chatInfo.getChatType()!=GroupChatModel.GroupChatType.system_join_friends && chatInfo.getChatType()!=GroupChatModel.GroupChatType.notice){
			//与上一条相隔不少于5分钟时显示时间
			if(position!=0){
				// The previous message decides the label: a gap under 300 seconds hides it, e.g.
				// 12:00:00 then 12:04:59 is 299 seconds and hidden, while 12:05:00 is 300 and
				// shown.
				GroupChatModel beforeModel=mInfos.get(position-1);
				if(beforeModel!=null){
					Date beforeTime = beforeModel.getCreateTime();
					//相差的秒数
		    		long seconds=(createTime.getTime() - beforeTime.getTime())/1000;
		    		if(seconds < 300){
		    			// Clearing showTime keeps the block below from showing the label again.
		    			showTime=false;
		    			viewHolder.sendTimeView.setVisibility(View.GONE);
		    		}
				}
			}
			if(showTime){
				viewHolder.sendTimeView.setText(TimeUtils.TimeInterval(createTime));
				viewHolder.sendTimeView.setVisibility(View.VISIBLE);
			}
		}
		// This runs after the side branches so it overrides any visibility they set, leaving only
		// the label visible, now carrying the notice text.
		if(chatInfo.getChatType() == GroupChatModel.GroupChatType.system_join_friends || chatInfo.getChatType() == GroupChatModel.GroupChatType.notice){
			//系统通知　
			viewHolder.userHeadRight.setVisibility(View.GONE);
			viewHolder.contentRLRight.setVisibility(View.GONE);
			viewHolder.groupContentRLRight.setVisibility(View.GONE);
			viewHolder.imageViewRight.setVisibility(View.GONE);
			viewHolder.userHeadLeft.setVisibility(View.GONE);
			viewHolder.contentRLLeft.setVisibility(View.GONE);
			viewHolder.groupContentRLLeft.setVisibility(View.GONE);
			viewHolder.imageViewLeft.setVisibility(View.GONE);
			viewHolder.sendTimeView.setText(chatInfo.getContent());
			viewHolder.sendTimeView.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	/**
	 * Holds both sides' views of one row; because rows are reused, each bind must set the
	 * visibility of every view it does not want shown.
	 */
	static class ViewHolder{
		DefaultImageView userHeadLeft;
		DefaultImageView userHeadRight;
		TextView contentLeft;
		TextView contentRight;
		RelativeLayout contentRLLeft;
		RelativeLayout contentRLRight;
		RelativeLayout groupContentRLLeft;
		RelativeLayout groupContentRLRight;
		TextView titleViewLeft;
		TextView titleViewRight;
		ImageView coverViewLeft;
		ImageView coverViewRight;
		TextView summaryViewLeft;
		TextView summaryViewRight;
		TextView webViewLeft;
		TextView webViewRight;
		DefaultImageView imageViewLeft;
		DefaultImageView imageViewRight;
		TextView sendTimeView;
	}
	
	/**
	 * Opens ImageViewerActivity with a one-element array holding this message's picture.
	 */
	class ImageClick implements View.OnClickListener{

		private GroupChatModel groupChatModel; 
		
		public ImageClick(GroupChatModel groupChatModel){
			this.groupChatModel=groupChatModel;
		}
		@Override
		public void onClick(View v) {
			String picKey = groupChatModel.getPicKey();
			int picType = 0;
			// Web keys are rewritten to the host plus the part from the last slash, with picType
			// 0; any other key is passed unchanged with picType 1.
			if(groupChatModel.getPicType()==GroupChatModel.PicType.web){
				//修改key地址
				picKey = "http://images-fast.example" + picKey.substring(picKey.lastIndexOf("/"),picKey.length());
				picType = 0;
			}else{
				picType = 1;
			}
			
			Intent intent = new Intent(mContext, ImageViewerActivity.class);
			intent.putExtra("picType", picType);
			intent.putExtra("images",new String[]{picKey});
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Opens DetailActivity for the shared content id with the slide transition; mContext must be
	 * an Activity for the cast.
	 */
	class GroupContentClick implements View.OnClickListener{

		private int contentId;
		
		public GroupContentClick(int contentId){
			this.contentId=contentId;
		}
		
		public void onClick(View v) {
			Intent intent=new Intent(mContext,DetailActivity.class);
			intent.putExtra("contentId",contentId);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
	}
	
	/**
	 * Opens ProfileActivity for the given user id with "from" set to "chat", using the same slide
	 * transition as the content card.
	 */
	class UserHeadClick implements View.OnClickListener{

		private int userId;
		
		public UserHeadClick(int userId){
			this.userId=userId;
		}
		
		public void onClick(View v) {
			Intent intent=new Intent(mContext,ProfileActivity.class);
			intent.putExtra("uid", userId);
			intent.putExtra("from", "chat");
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
	}
}
