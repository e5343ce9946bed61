/*
 * Shows comment rows in one of two modes fixed at construction. In the user's own comments, the
 * reply target replaces the head picture; in others' comments, rows show the sender's head and
 * name colour and highlight comments newer than the last visit. getView reuses convertView through
 * its ViewHolder tag and sets every mode-dependent view on both branches, so recycled rows carry
 * no earlier state. In others' mode it also shares a timestamp with the app's digufocus
 * preferences, read once into lastTime and rewritten from the first item. Tapping a row opens
 * DetailActivity for the comment's content.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.bean.UserCommentInfo;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.UIUtils;

public class UserCommentListAdapter extends DiguBaseAdapter<UserCommentInfo> {
	private boolean isMyComment;
	/**
	 * -1 means the stored time has not been read yet; 0 is the preference default, and with it no
	 * row is highlighted.
	 */
	private long lastTime = -1;
	private Drawable drawable;
	public UserCommentListAdapter(Context context, boolean myComment) {
		super(context);
		this.isMyComment = myComment;
		// setCompoundDrawables uses the drawable's own bounds, so they are set once here to a 15dp
		// square that every row shares.
		drawable = mContext.getResources().getDrawable(R.drawable.like_icon_blue);
        drawable.setBounds(0,0, UIUtils.dip2px(15.0F), UIUtils.dip2px(15.0F));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final UserCommentInfo info = mInfos.get(position);
		if ((convertView != null) && (convertView.getTag() != null)) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.users_comment_item, null);
			viewHolder.headPic = (ImageView) convertView.findViewById(R.id.head_pic);
			viewHolder.item = convertView.findViewById(R.id.item);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.commentContent = (TextView)convertView.findViewById(R.id.comment_content);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			viewHolder.contentTitle = (TextView)convertView.findViewById(R.id.content_title);
			viewHolder.contentPic = (ImageView)convertView.findViewById(R.id.content_pic);
			viewHolder.divLine = convertView.findViewById(R.id.div_line);
			viewHolder.praiseDesc = (TextView)convertView.findViewById(R.id.praise_desc);
			convertView.setTag(viewHolder);
		}
		// Feed type 1 shows the praise description and puts the like icon left of the comment
		// text; any other type hides the description and clears the icon.
		if(info.getFeedType() == 1){
		    viewHolder.praiseDesc.setVisibility(View.VISIBLE);
		    viewHolder.commentContent.setCompoundDrawables(drawable, null, null, null);
		}else{
		    viewHolder.praiseDesc.setVisibility(View.GONE);
		    viewHolder.commentContent.setCompoundDrawables(null, null, null, null);
		}
		viewHolder.commentContent.setText(FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, info.getCommentContent()));
		viewHolder.time.setText(TimeUtils.getShortTime(info.getCommentTime()));
		viewHolder.contentTitle.setText(info.getContentTitle());
		imageFetcher.loadImage(info.getPic(), viewHolder.contentPic);
		// An empty picture URL hides the picture and shows the article title in its place;
		// getPic() must not return null here.
		if(info.getPic().equals("")){
		    viewHolder.contentPic.setVisibility(View.GONE);
		    viewHolder.contentTitle.setVisibility(View.VISIBLE);
		}else{
		    viewHolder.contentPic.setVisibility(View.VISIBLE);
		    viewHolder.contentTitle.setVisibility(View.GONE);
		}
		if(isMyComment){
			viewHolder.headPic.setVisibility(View.GONE);
			// Own comments show "回复" plus the replied user's name, or hide the name line when that
			// name is empty.
			if(info.getReplyUserName().equals("")){
				viewHolder.userName.setVisibility(View.GONE);
			}else{
				viewHolder.userName.setVisibility(View.VISIBLE);
				viewHolder.userName.setText("回复"+info.getReplyUserName());
			}
			// In this mode the divider is one pixel high and full width with no left margin.
			LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			linelp.leftMargin = 0;
			viewHolder.divLine.setLayoutParams(linelp);
		}else{
			viewHolder.headPic.setVisibility(View.VISIBLE);
			imageFetcher.loadImage(info.getSenderHead(), viewHolder.headPic);
			if(info.isFriend()){
			    // Friends get a fixed grey; others use their name colour, a hex string stored
			    // without the leading "#", which Color.parseColor rejects with
			    // IllegalArgumentException if malformed.
			    viewHolder.userName.setTextColor(Color.parseColor("#888888"));
			}else{
			    viewHolder.userName.setTextColor(Color.parseColor("#"+info.getNameColor()));
			}
			viewHolder.userName.setText(info.getSenderName());
		}
		viewHolder.item.setOnClickListener(new itemClick(info));
		// The stored time is read once, on the first row drawn, before it is overwritten with the
		// first item's comment time, so lastTime keeps the value from before this list was shown.
		if(!isMyComment){
			FocusApplication application = FocusApplication.getInstance();
			SharedPreferences sp = application.getSharedPreferences("digufocus", Context.MODE_PRIVATE);
			if(lastTime < 0) lastTime = sp.getLong("last_news_comment_time", 0);
			SharedPreferences.Editor editor = sp.edit();
			// Each row drawn in this mode rewrites the stored time with the time of the item at
			// index 0, so the next adapter created compares against it.
			editor.putLong("last_news_comment_time", mInfos.get(0).getCommentTime().getTime());
			editor.commit();
		}
		// With lastTime 1000, a comment at 1500 gets white_btn and one at 900 gets white_less_btn;
		// in own-comments mode the background is left as inflated.
		if(!isMyComment && lastTime != 0 && info.getCommentTime().getTime() > lastTime){
			viewHolder.item.setBackgroundResource(R.drawable.white_btn);
		}
		else if(!isMyComment){
		    viewHolder.item.setBackgroundResource(R.drawable.white_less_btn);
		}
		return convertView;
	}

	/**
	 * Keeps the row's own comment so each click opens that comment's content, passing
	 * openCommentPop as true along with contentId.
	 */
	class itemClick implements View.OnClickListener{
		UserCommentInfo info;
		public itemClick(UserCommentInfo i){
			info = i; 
		}
		@Override
		public void onClick(View v) {
		    Intent intent = new Intent();
			intent.setClass(mContext, DetailActivity.class);
			intent.putExtra("contentId", info.getContentId());
			intent.putExtra("openCommentPop", true);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}
	}
	
	/**
	 * Caches the row's child views once per inflated row; it is stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		ImageView headPic;
		View item;
		TextView userName;
		TextView commentContent;
		TextView time;
		TextView contentTitle;
		ImageView contentPic;
		View divLine;
		TextView praiseDesc;
	}
}
