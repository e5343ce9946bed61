/*
 * Binds version-two timeline rows, one per piece of content, showing its title and picture. Under
 * that, a row shows either a fixed label for friend-of-friend items or the full comment thread.
 * getView copies the row's content fields into one ContentInfo used by the share button and every
 * contentClick. fillCommentList builds a comment_item view for each top-level comment, with
 * fillChildItem adding each reply, and renders praise users as link markup through TextViewUtils.
 * Every click that opens the detail screen first stores the content id and row position in static
 * fields of TimelineV2Activity.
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
import com.norsazo.focus.activity.person.ProfileActivity;
import com.norsazo.focus.activity.recommentNews.RecommentDetailPagersActivity;
import com.norsazo.focus.activity.scan.TimelineV2Activity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToProfileClick;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.CommentInfo;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FriendsCircleContentInfoV2;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TextViewUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineListV2Adapter extends DiguBaseAdapter<FriendsCircleContentInfoV2>{
	
	static class ViewHolder {
		View item;
		TextView contentTitle;
		ImageView contentPic;
		View commentBtn;
		View shareBtn;
		View contentLL;
		LinearLayout commentList;
		TextView commentListFof;

	}
	
	public TimelineListV2Adapter(Context context) {
		 super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final FriendsCircleContentInfoV2 info = mInfos.get(position);

		ViewHolder viewHolder;
        // Views with no holder tag are inflated fresh; otherwise the stored holder is reused,
        // including its comment_list layout, which fillCommentList clears before refilling.
        if (convertView == null || convertView.getTag() == null) {
        	viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.timeline_item_v2, null);
            viewHolder.item = convertView.findViewById(R.id.item);
            viewHolder.contentTitle = (TextView) convertView.findViewById(R.id.content_title);
            viewHolder.contentPic = (ImageView) convertView.findViewById(R.id.content_pic);            
            viewHolder.commentList = (LinearLayout) convertView.findViewById(R.id.comment_list);
            viewHolder.commentListFof = (TextView) convertView.findViewById(R.id.comment_list_fof);
            viewHolder.contentLL = convertView.findViewById(R.id.content_ll);
            viewHolder.commentBtn = convertView.findViewById(R.id.comment_btn);
            viewHolder.shareBtn = convertView.findViewById(R.id.share_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if (info != null) {
            	// Only title, picUrl, contentId and newsType are copied in. This one object is shared by the
            	// share button and every click listener on the row.
            	final ContentInfo contentInfo = new ContentInfo();

    			List<CommentInfo> commentList = info.getCommentList();
        		
	            	String title = info.getTitle();
	            	String picUrl = info.getPicUrl();
	            	contentInfo.setTitle(title);
	            	contentInfo.setPicUrl(picUrl);
	            	contentInfo.setContentId(info.getContentId());
	            	contentInfo.setNewsType(info.getNewsType());
	
	    			viewHolder.contentTitle.setText(title);
	    			if(picUrl.equals("")){
	    				viewHolder.contentPic.setVisibility(View.GONE);
	    			}else{
	    				viewHolder.contentPic.setVisibility(View.VISIBLE);
	    				imageFetcher.loadImage(StringUtils.parseImageUrlToSize(picUrl, 100, 100), viewHolder.contentPic);
	    			}
	    			
	    			viewHolder.shareBtn.setOnClickListener(new View.OnClickListener(){						
						@Override
						public void onClick(View v) {
							// handleMessage runs the handler's code immediately on this thread,
							// with message 103 carrying the shared ContentInfo.
							handler.handleMessage(handler.obtainMessage(103, 0, 0, contentInfo));
						}							
					});
	    			
	    			// Friend-of-friend rows show only the fixed label and build no comments, so
	    			// the hidden comment_list keeps whatever views it last held.
	    			if(info.isHasFOF()){
	    				viewHolder.commentListFof.setText("来自于侃友的侃友");
	    				viewHolder.commentListFof.setVisibility(View.VISIBLE);
	    				viewHolder.commentList.setVisibility(View.GONE);
	    			}else{
	    				viewHolder.commentListFof.setVisibility(View.GONE);
	    				viewHolder.commentList.setVisibility(View.VISIBLE);
		    			fillCommentList(viewHolder.commentList, commentList, contentInfo, position);
	    			}
    			
    	        viewHolder.contentLL.setOnClickListener(new contentClick(contentInfo, position, false));
    	        viewHolder.commentBtn.setOnClickListener(new contentClick(contentInfo, position, true));
    	        // Tapping the comment list area, like the comment button, opens the detail screen
    	        // with the comment pop-up requested.
    	        viewHolder.commentList.setOnClickListener(new contentClick(contentInfo, position, true));

        }
		return convertView;
	}

	/**
	 * Rebuilds one row's comment thread inside commentList, with one freshly inflated comment_item
	 * per entry of list. Each comment is followed by a 1dp divider except the last, so three
	 * comments give five children. contentInfo and position are passed on so that tapping a
	 * comment's text opens the same detail screen as the row.
	 */
	private void fillCommentList(LinearLayout commentList, List<CommentInfo> list, ContentInfo contentInfo, int position) {
		
		// Clearing first matters because the layout comes from a recycled holder; without it, a
		// reused row would append this row's comments after the previous row's.
		commentList.removeAllViews();
		
		int count = list.size();
		for (int i = 0; i < count; i++) {
			CommentInfo info = list.get(i);
			View convertView = inflater.inflate(R.layout.comment_item, null);
			convertView.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(10),
					UIUtils.dip2px(10), UIUtils.dip2px(10));
			ImageView headPic;
			TextView userName, commentContent, commentTime, praiseUsersTV;
			LinearLayout praiseLL, replyList;
			final View replyArrow, replyDelete, praiseBtn, replyTa, praiseLine;
			
			headPic = (ImageView) convertView.findViewById(R.id.head_pic);
			userName = (TextView) convertView.findViewById(R.id.user_name);
			commentContent = (TextView) convertView.findViewById(R.id.comment_content);
			commentTime = (TextView) convertView.findViewById(R.id.comment_time);
			praiseLL = (LinearLayout) convertView.findViewById(R.id.praise_ll);
			replyArrow = convertView.findViewById(R.id.reply_arrow);
			praiseUsersTV = (TextView) convertView.findViewById(R.id.praise_users_tv);
			replyList = (LinearLayout) convertView.findViewById(R.id.reply_list);
			praiseLine = convertView.findViewById(R.id.praise_line);
			
			replyDelete = convertView.findViewById(R.id.delete_reply);
			replyDelete.setVisibility(View.GONE);
			praiseBtn = convertView.findViewById(R.id.praise_btn);
			praiseBtn.setVisibility(View.GONE);
			replyTa = convertView.findViewById(R.id.reply_ta);
			replyTa.setVisibility(View.GONE);

			// 回复
			userName.setText(info.getUserName());
			commentContent.setText(FaceConversionUtil.getInstace(mContext).getExpressionString(mContext,info.getContent()));
			try {
				// sendTime must match yyyy-MM-dd HH:mm:ss. On a ParseException the trace is
				// printed, the time view keeps its inflated text, and the rest of the comment is
				// still bound.
				commentTime.setText(TimeUtils.getShortTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.getSendTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			imageFetcher.loadImage(info.getHeadPic(), headPic);

			// Friends get a black name and the two-argument ToProfileClick. Others get the variant
			// with false, and, when nameColor is non-null and non-empty, that color with a '#'
			// prefixed, so ff6600 becomes #ff6600.
			if (info.isFriend()) {
				//设定为黑色
				userName.setTextColor(Color.parseColor("#000000"));
				userName.setOnClickListener(new ToProfileClick(mContext, info.getUserId()));
				headPic.setOnClickListener(new ToProfileClick(mContext, info.getUserId()));
			} else {
				if(!(info.getNameColor() == null) && !info.getNameColor().equals(""))
				userName.setTextColor(Color.parseColor("#"+info.getNameColor()));
				userName.setOnClickListener(new ToProfileClick(mContext, info.getUserId(), false));
				headPic.setOnClickListener(new ToProfileClick(mContext, info.getUserId(), false));
			}

			commentContent.setOnClickListener(new contentClick(contentInfo, position, true));
			// 回复结束
			
			List<CommentInfo> childList = info.getChildCommentInfoList();

			JSONArray praiseUserArray;
			praiseUserArray = info.getPraiseUserArray();
			
			// The arrow shows when the comment has replies, praise users or both. With neither,
			// the reply and praise areas stay as inflated.
			if ((childList != null && childList.size() > 0) || (praiseUserArray != null && praiseUserArray.length() > 0)) {
				replyArrow.setVisibility(View.VISIBLE);
				
				if (childList != null && childList.size() > 0) {
					replyList.setVisibility(View.VISIBLE);
					replyList.removeAllViews();
					replyList.setBackgroundColor(Color.parseColor("#eeeeee"));
					// When getHasExtraCommentCount is positive, a blue text holding that count is
					// added before the replies, with 10px of bottom padding.
					if (info.getHasExtraCommentCount() > 0) {
						TextView moreTV = new TextView(mContext);
						moreTV.setText("点击查看剩余" + info.getHasExtraCommentCount()+ "条评论");
						moreTV.setTextColor(mContext.getResources().getColor(R.color.blue));
						moreTV.setPadding(0, 0, 0, 10);
						replyList.addView(moreTV);
					}
					for (int j = 0; j < childList.size(); j++) {
						CommentInfo cInfo = childList.get(j);
						View childItemView = fillChildItem(cInfo);
						replyList.addView(childItemView);
					}
				} else {
					replyList.setVisibility(View.GONE);
				}
				if (praiseUserArray != null && praiseUserArray.length() > 0) {
					praiseLL.setVisibility(View.VISIBLE);
					praiseLL.setBackgroundColor(Color.parseColor("#eeeeee"));
					String userStr = "";
					// Builds link markup for each praise user, separated by a comma and space,
					// with a single trailing space after the last. Users (1, A) and (2, B) give
					// [url,uid=1]A[/url], [url,uid=2]B[/url] followed by a space. Missing keys
					// become empty strings through optString.
					for (int i2 = 0; i2 < praiseUserArray.length(); i2++) {
						JSONObject uJson = praiseUserArray.optJSONObject(i2);
						String uName = uJson.optString("userName");
						String uId = uJson.optString("userId");
						if (praiseUserArray.length() == i2 + 1) {
							userStr += "[url,uid=" + uId + "]" + uName + "[/url] ";
						} else {
							userStr += "[url,uid=" + uId + "]" + uName +"[/url], ";
						}
					}
					// 文本添加可设定点击的链接
					TextViewUtils.getInstance().addIntentLink(praiseUsersTV, userStr, mContext, ProfileActivity.class);
					// The divider inside the praise area is shown only when replies are listed as
					// well.
					if (childList != null && childList.size() > 0) {
						praiseLine.setVisibility(View.VISIBLE);
					}
				} else {
					praiseLL.setVisibility(View.GONE);
				}
				
			} else {
				replyArrow.setVisibility(View.GONE);
			}
			
			commentList.addView(convertView);
			if (i < list.size() - 1) {
				ImageView line = new ImageView(mContext);
				LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						UIUtils.dip2px(1));
				line.setLayoutParams(lineLp);
				line.setScaleType(ImageView.ScaleType.FIT_XY);
				line.setImageResource(R.drawable.linear_div_line);
				commentList.addView(line);
			}

		}
	}

	
	/**
	 * Builds one reply view: the replier's head picture plus one line of link markup handed to
	 * TextViewUtils.addIntentLink with ProfileActivity. A replyUserId of 0 gives the replier's
	 * link, a colon and the content. Any other value gives the replier's link, the reply label,
	 * the replied-to user's link and the content. Each of those links is tagged with isFriend and
	 * a color: 008aff for friends, or the user's own name color otherwise.
	 */
	public View fillChildItem(CommentInfo cInfo) {
		View childItemView = inflater.inflate(R.layout.comment_reply_item, null);

		ImageView childhead = (ImageView) childItemView.findViewById(R.id.reply_user_head);
		TextView replyContent = (TextView) childItemView.findViewById(R.id.reply_cotnent);
		// setTextSize with a plain float uses scaled pixels, so this is 14sp.
		replyContent.setTextSize(14);
		imageFetcher.loadImage(cInfo.getHeadPic(), childhead);
		if (cInfo.getReplyUserId() == 0) {
			String replyStr = "[url,uid=" + cInfo.getUserId() + "]" + cInfo.getUserName() + "[/url]:" + FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, cInfo.getContent());
			TextViewUtils.getInstance().addIntentLink(replyContent, replyStr, mContext, ProfileActivity.class);
		} else {
			String replyStr = "";
			if (cInfo.isFriend()) {
				replyStr += "[url,uid=" + cInfo.getUserId() + ",isFriend=1,color=008aff]" + cInfo.getUserName() + "[/url]回复 ";
			} else {
				replyStr += "[url,uid=" + cInfo.getUserId() + ",isFriend=0,color="+ cInfo.getNameColor()+ "]" + cInfo.getUserName()+ "[/url]回复 ";
			}

			String replyName;
			// When the replied-to id equals Constant.USERID, the fixed string 我 is shown in place
			// of the replied-to user name.
			if (cInfo.getReplyUserId() == Constant.USERID) {
				replyName = "我";
			} else {
				replyName = cInfo.getReplyUserName();
			}
			if (cInfo.isReplyFriend()) {
				replyStr += "[url,uid=" + cInfo.getReplyUserId()+ ",isFriend=1,color=008aff]" + replyName + "[/url]: "+ FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, cInfo.getContent());
			} else {
				replyStr += "[url,uid=" + cInfo.getReplyUserId()+ ",isFriend=0,color=" + cInfo.getReplyNameColor()+ "]" + replyName + "[/url]: "+ FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, cInfo.getContent());
			}
			TextViewUtils.getInstance().addIntentLink(replyContent,replyStr, mContext, ProfileActivity.class);
		}
		// The head picture opens the profile in the same friend or non-friend form used for the
		// name links in fillCommentList.
		if (cInfo.isFriend()) {
			childhead.setOnClickListener(new ToProfileClick(mContext, cInfo.getUserId()));
		
		} else {
			childhead.setOnClickListener(new ToProfileClick(mContext, cInfo.getUserId(), false));
		}

		return childItemView;
	}
	
	/**
	 * Routes like the row taps: newsType 1 opens RecommentDetailPagersActivity and every other
	 * value opens DetailActivity.
	 */
	class contentClick implements View.OnClickListener{

			ContentInfo info;
			boolean isOpenComment;
			int position;
			public contentClick(ContentInfo info, int position, boolean isOpenComment){
				this.info = info;
				this.isOpenComment = isOpenComment;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
			
				// These statics are rewritten on every tap, so they hold the most recently tapped
				// row; position is the adapter position captured when getView created the
				// listener.
				TimelineV2Activity.newContentId = info.getContentId();
				TimelineV2Activity.newPosition = position;
				
				Intent intent = new Intent();
				
				if(info.getNewsType() == 1)
				{
					intent.setClass(mContext, RecommentDetailPagersActivity.class);
				}
				else
				{
					intent.setClass(mContext, DetailActivity.class);
				}
				
				intent.putExtra("contentId", info.getContentId());
				intent.putExtra("openCommentPop", isOpenComment);
				// mContext must be an Activity, because the transition call that follows casts it.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
						R.anim.translate_scale_out);				
			}			
	}
		
	
}
