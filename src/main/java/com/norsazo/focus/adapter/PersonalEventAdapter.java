/*
 * Lays out one user's activity as a timeline: each item is a piece of content with its image, its
 * title and the comments on it. getView shows a date marker only where an item's comment date
 * differs from the item before it, and hides the connecting line under the last item. All comments
 * but the last are inflated into a middle list by fillChildItem, and the last one goes into a
 * fixed bottom line. Comment text is built with [url,uid=…] markup that TextViewUtils turns into
 * links to ProfileActivity. Taps on an item or its comments open the content's detail screen.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.person.ProfileActivity;
import com.norsazo.focus.activity.recommentNews.RecommentDetailPagersActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.CommentInfo;
import com.norsazo.focus.commom.bean.PersonalEventInfo;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TextViewUtils;
import com.norsazo.focus.utils.TimeUtils;

import java.util.List;

public class PersonalEventAdapter extends DiguBaseAdapter<PersonalEventInfo> {

	/**
	 * The user whose timeline this is. It picks each item's comment time and is passed as
	 * fromUserId when a detail screen opens.
	 */
	private int userId;

	public PersonalEventAdapter(Context context, int userId) {
		super(context);
		this.userId = userId;
		// A userId of 0 or below falls back to the current user, Constant.USERID.
		if (userId <= 0) {
			this.userId = Constant.USERID;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personal_event_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.circle = convertView.findViewById(R.id.circle);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineButtom = convertView.findViewById(R.id.line_button);
			holder.middleComment = (LinearLayout) convertView
					.findViewById(R.id.event_middle);
			holder.buttomCommentView = (RelativeLayout) convertView
					.findViewById(R.id.event_buttom);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.chatIcoButtom = convertView
					.findViewById(R.id.chat_ico_buttom);
			holder.commentButtom = (TextView) convertView
					.findViewById(R.id.comment_buttom);
			holder.itemView = convertView.findViewById(R.id.item_rl);
			convertView.setTag(holder);
		}

		// The holder is read back from the tag in both cases, so a new view and a recycled one are
		// handled the same way from here on.
		holder = (ViewHolder) convertView.getTag();

		PersonalEventInfo info = mInfos.get(position);

		// The circle and date label appear only when this item's comment date falls on a different
		// day from the previous item's. For example, two items dated the same day show the date
		// once, on the first. Row 0 always shows it.
		if (position != 0) {
			PersonalEventInfo beforeInfo = mInfos.get(position - 1);
			boolean sameDate = TimeUtils.isSameDate(
					TimeUtils.stringToDate(info.getV_comment_time(this.userId)),
					TimeUtils.stringToDate(beforeInfo
							.getV_comment_time(this.userId)));
			if (sameDate) {
				holder.circle.setVisibility(View.GONE);
			} else {
				holder.circle.setVisibility(View.VISIBLE);
				holder.timeView.setText(TimeUtils.dateToString(
						TimeUtils.stringToDate(info
								.getV_comment_time(this.userId)),
						"yyyy.MM.dd"));
			}
		} else {
			holder.circle.setVisibility(View.VISIBLE);
			holder.timeView.setText(TimeUtils.dateToString(TimeUtils
					.stringToDate(info.getV_comment_time(this.userId)),
					"yyyy.MM.dd"));
		}

		// The last row drops the line below its circle, so the timeline ends at the final item.
		if (position == mInfos.size() - 1) {
			holder.lineButtom.setVisibility(View.GONE);
		} else {
			holder.lineButtom.setVisibility(View.VISIBLE);
		}

		List<CommentInfo> childList = info.commentList;
		// The middle list needs at least two comments because the last one is always shown in the
		// bottom view. Its children are removed first so a recycled row does not pile up old
		// comment views.
		if (childList != null && childList.size() > 1) {
			// 中间评论
			holder.middleComment.removeAllViews();
			for (int i = 0; i < childList.size() - 1; i++) {
				CommentInfo cInfo = childList.get(i);
				View childItemView = fillChildItem(cInfo, position, i,
						info.contentId);
				holder.middleComment.addView(childItemView);
			}
			holder.middleComment.setVisibility(View.VISIBLE);
		} else {
			holder.middleComment.setVisibility(View.GONE);
		}

		if (childList != null && childList.size() > 0) {
			// 底部评论
			CommentInfo lastCommentInfo = childList.get(childList.size() - 1);
			// The bottom chat icon shows only when it is the sole comment. Otherwise the first
			// middle comment shows the icon, as fillChildItem sets for i == 0.
			if (childList.size() == 1) {
				holder.chatIcoButtom.setVisibility(View.VISIBLE);
			} else {
				holder.chatIcoButtom.setVisibility(View.INVISIBLE);
			}
			String name = "";
			// Comments written by the current user show "我" in place of their name.
			if (lastCommentInfo.getUserId() == Constant.USERID) {
				name = "我";
			} else {
				name = lastCommentInfo.getUserName();
			}

			// A replyUserId of 0 marks a plain comment and shows "name: content". Any other value
			// shows "name 回复 replyName: content", and each name becomes a profile link.
			if (lastCommentInfo.getReplyUserId() == 0) {
				String replyStr = "[url,uid=" + lastCommentInfo.getUserId()
						+ "]" + name + "[/url]:"
						+ FaceConversionUtil.getInstace(mContext)
								.getExpressionString(mContext,
										lastCommentInfo.getContent(), 17);
				TextViewUtils.getInstance().addIntentLink(
						holder.commentButtom, replyStr, mContext,
						ProfileActivity.class);
			} else {
				String replyStr = "";
				replyStr = replyStr + "[url,uid=" + lastCommentInfo.getUserId()
						+ "]" + name + "[/url]" + " 回复 ";

				String replyName = "";
				if (lastCommentInfo.getReplyUserId() == Constant.USERID) {
					replyName = "我";
				} else {
					replyName = lastCommentInfo.getReplyUserName();
				}

				replyStr = replyStr + "[url,uid="
						+ lastCommentInfo.getReplyUserId() + "]" + replyName
						+ "[/url]: "
						+ FaceConversionUtil.getInstace(mContext)
								.getExpressionString(mContext,
										lastCommentInfo.getContent(), 17);

				TextViewUtils.getInstance().addIntentLink(
						holder.commentButtom, replyStr, mContext,
						ProfileActivity.class);
			}
			holder.buttomCommentView.setVisibility(View.VISIBLE);
			holder.commentButtom.setOnClickListener(new ToDetailClick(info));
		} else {
			holder.buttomCommentView.setVisibility(View.GONE);
		}

		// The image URL is resized to 100 by 100 through StringUtils before loading. An empty img
		// hides the view.
		if (!info.img.equals("")) {
			imageFetcher.loadImage(
					StringUtils.parseImageUrlToSize(info.img, 100, 100),
					holder.image);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		holder.title.setText(info.title);
		holder.itemView.setOnClickListener(new ToDetailClick(info));
		return convertView;
	}

	/**
	 * Inflates one middle comment. Only index 0 shows the chat icon, and the INVISIBLE icon on the
	 * others keeps the text aligned. Friends' names get the fixed color 008aff, and others get
	 * their own color from CommentInfo. Unlike the bottom comment, the author's name is not
	 * replaced with "我". Only the reply target's name is.
	 */
	private View fillChildItem(CommentInfo cInfo, int position, int i,final  int contentId) {
		View childItemView = inflater.inflate(
				R.layout.personal_event_comment_item, null);
		if (i == 0) {
			childItemView.findViewById(R.id.chat_ico)
					.setVisibility(View.VISIBLE);
		} else {
			childItemView.findViewById(R.id.chat_ico)
					.setVisibility(View.INVISIBLE);
		}
		TextView replyContent = (TextView) childItemView
				.findViewById(R.id.reply_content);

		if (cInfo.getReplyUserId() == 0) {
			String replyStr = "[url,uid=" + cInfo.getUserId() + "]"
					+ cInfo.getUserName() + "[/url]:"
					+ FaceConversionUtil.getInstace(mContext)
							.getExpressionString(mContext, cInfo.getContent(),
									17);
			TextViewUtils.getInstance().addIntentLink(replyContent, replyStr,
					mContext, ProfileActivity.class);
		} else {
			String replyStr = "";
			if (cInfo.isFriend()) {
				replyStr = replyStr + "[url,uid=" + cInfo.getUserId()
						+ ",isFriend=1,color=008aff]" + cInfo.getUserName()
						+ "[/url]" + "回复 ";
			} else {
				replyStr = replyStr + "[url,uid=" + cInfo.getUserId()
						+ ",isFriend=0,color=" + cInfo.getNameColor() + "]"
						+ cInfo.getUserName() + "[/url]" + "回复 ";
			}

			String replyName = "";
			if (cInfo.getReplyUserId() == Constant.USERID) {
				replyName = "我";
			} else {
				replyName = cInfo.getReplyUserName();
			}

			if (cInfo.isReplyFriend()) {
				replyStr = replyStr + "[url,uid=" + cInfo.getReplyUserId()
						+ ",isFriend=1,color=008aff]" + replyName + "[/url]"
						+ ": "
						+ FaceConversionUtil.getInstace(mContext)
								.getExpressionString(mContext,
										cInfo.getContent());
			} else {
				replyStr = replyStr + "[url,uid=" + cInfo.getReplyUserId()
						+ ",isFriend=0,color=" + cInfo.getReplyNameColor()
						+ "]" + replyName + "[/url]" + ": "
						+ FaceConversionUtil.getInstace(mContext)
								.getExpressionString(mContext,
										cInfo.getContent());
			}

			TextViewUtils.getInstance().addIntentLink(replyContent, replyStr,
					mContext, ProfileActivity.class);
		}
		// The fully qualified name is needed because the inner ToDetailClick class would otherwise
		// be picked. This one takes a Context and a content id instead of a PersonalEventInfo.
		replyContent.setOnClickListener(new com.norsazo.focus.clickEvent.ToDetailClick(mContext,  contentId));
		return childItemView;
	}

	static class ViewHolder {
		ImageView image;
		View circle;
		View lineTop;
		View lineButtom;
		TextView timeView;
		TextView title;
		LinearLayout middleComment;
		RelativeLayout buttomCommentView;
		View chatIcoButtom;
		TextView commentButtom;
		View itemView;
	}

	/**
	 * Opens the detail screen for an item. It is used for both the whole row and its bottom
	 * comment.
	 */
	class ToDetailClick implements View.OnClickListener {
		private PersonalEventInfo info;

		public ToDetailClick(PersonalEventInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// newsType 1 opens the recommended-news pager. Every other value opens the standard
			// DetailActivity.
			if (info.newsType == 1) {
				intent.setClass(mContext, RecommentDetailPagersActivity.class);
			} else {
				intent.setClass(mContext, DetailActivity.class);
			}
			intent.putExtra("openCommentPop", false);
			intent.putExtra("contentId", info.contentId);
			intent.putExtra("from_profile", true);
			intent.putExtra("fromUserId", userId);
			intent.putExtra("requestType", ProfileActivity.requestType);
			mContext.startActivity(intent);
		}
	}
}
