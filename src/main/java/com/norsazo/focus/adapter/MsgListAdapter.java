/*
 * Shows each conversation as a row in a list of recent chats, with its name, avatar, preview of
 * the last message, a relative time and an unread badge. getView binds one MsgInfo per row and
 * picks a rounded background and margins from the row's place in the list. A group with type 0
 * shows its own name and cover image. Other types build the name from the members other than the
 * current user, and type 1 also shows a grid of their head images through UserHeadGridAdapter.
 * Tapping a row runs MsgInfoClickListener, which clears the badge, broadcasts the unread change
 * and opens GroupChatActivity.
 */
package com.norsazo.focus.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.group.GroupChatActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.SquareImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends DiguBaseAdapter<MsgInfo> {

	/**
	 * Parses MsgInfo time strings in the form yyyy-MM-dd HH:mm:ss so TimeUtils.TimeInterval can
	 * turn them into a relative label. One instance serves every row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * These four margin sets are built once and reused for every bind, so rows are not allocated
	 * new params. top_lp_only_one and top_lp both carry a 10dp top margin, buttom_lp a 10dp bottom
	 * margin and middle_lp none, so the list reads as one spaced block.
	 */
	private LinearLayout.LayoutParams top_lp_only_one;
	private LinearLayout.LayoutParams top_lp;
	private LinearLayout.LayoutParams buttom_lp;
	private LinearLayout.LayoutParams middle_lp;

	public MsgListAdapter(Context context) {
		super(context);
		top_lp_only_one = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		top_lp_only_one.topMargin = UIUtils.dip2px(10);
		top_lp_only_one.bottomMargin = 0;

		top_lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		top_lp.topMargin = UIUtils.dip2px(10);
		top_lp.bottomMargin = 0;

		buttom_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		buttom_lp.bottomMargin = UIUtils.dip2px(10);
		buttom_lp.topMargin = 0;

		middle_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		middle_lp.topMargin = 0;
		middle_lp.bottomMargin = 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MsgInfo info = mInfos.get(position);
		ViewHolder viewHolder = null;
		// A recycled view without a ViewHolder tag is treated like a missing one and inflated
		// fresh, so the cast in the else branch never sees a null tag.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_item, null);
			viewHolder.msgRow = convertView.findViewById(R.id.msg_row);
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.name);
			viewHolder.imgIV = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.descTV = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time);
			viewHolder.groupChatIco = convertView.findViewById(R.id.group_chat_ico);
			viewHolder.gv = (GridView) convertView
					.findViewById(R.id.left_head_gv);
			viewHolder.msgUnReadCount = (TextView) convertView
					.findViewById(R.id.msg_un_read_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/** 设置样式 **/
		if (position == 0) {
			if (getCount() == 1) {
				viewHolder.msgRow.setBackgroundResource(R.drawable.block_bg_btn);
				viewHolder.msgRow.setLayoutParams(top_lp_only_one);
			} else {
				viewHolder.msgRow
						.setBackgroundResource(R.drawable.block_top_bg_btn);
				viewHolder.msgRow.setLayoutParams(top_lp);
			}
		} else if (position == getCount() - 1) {
			viewHolder.msgRow
					.setBackgroundResource(R.drawable.block_bottom_bg_btn);
			viewHolder.msgRow.setLayoutParams(buttom_lp);
		} else {
			viewHolder.msgRow.setBackgroundResource(R.drawable.block_mid_bg_btn);
			viewHolder.msgRow.setLayoutParams(middle_lp);
		}

		// Type 0 uses the group's own name and cover image. The head grid is made INVISIBLE rather
		// than GONE, so it still takes its space in the layout.
		if (info.getGroupInfo().getGtype() == 0) {
			viewHolder.nameTV.setText(info.getGroupInfo()
					.getGroupName());
			imageFetcher.loadImage(info.getGroupInfo()
					.getCoverImg(), viewHolder.imgIV);
			viewHolder.gv.setVisibility(View.INVISIBLE);
			viewHolder.imgIV.setVisibility(View.VISIBLE);
			viewHolder.groupChatIco.setVisibility(View.VISIBLE);
		} else {
			String groupName = "";
			viewHolder.groupChatIco.setVisibility(View.GONE);
			viewHolder.gv.setVisibility(View.VISIBLE);
			viewHolder.imgIV.setVisibility(View.INVISIBLE);
			List<String> imageList = new ArrayList<String>();
			if (info.getUserList() != null && info.getUserList().size() > 0) {
				for (UserInfo userInfo : info.getUserList()) {
					// The current user, matched by Constant.USERID, is left out of both the joined
					// name and the head images.
					if (userInfo != null
							&& userInfo.getUserId() != Constant.USERID) {
						groupName += userInfo.getUserName() + "、";
						imageList.add(userInfo.getHeadPic());
					}
				}
			}
			// Removes the trailing separator. For the members A and B the loop builds "A、B、",
			// which becomes "A、B". An empty string is left as it is.
			if (groupName != null && groupName.trim().length() > 0) {
				groupName = groupName.substring(0, groupName.length() - 1);
			}
			if (info.getGroupInfo().getGtype() == 1) {
				viewHolder.nameTV.setText(groupName);

				// Only the column count depends on the capped size. 1 head gives 1 column, 2 to 4
				// heads give 2 columns and 5 to 9 heads give 3. With 0 heads the count set by an
				// earlier bind stays.
				int headSize = imageList.size();
				if (headSize > 9) {
					headSize = 9;
				}

				viewHolder.gv.setGravity(Gravity.CENTER_VERTICAL);
				if (headSize == 1) {
					viewHolder.gv.setNumColumns(1);
				} else if (headSize > 1 && headSize <= 2) {
					viewHolder.gv.setNumColumns(2);
				} else if (headSize > 2 && headSize <= 4) {
					viewHolder.gv.setNumColumns(2);
				} else if (headSize > 4 && headSize <= 6) {
					viewHolder.gv.setNumColumns(3);
				} else if (headSize > 6 && headSize <= 9) {
					viewHolder.gv.setNumColumns(3);
				}

				UserHeadGridAdapter adapter = new UserHeadGridAdapter(
						mContext, imageList);
				viewHolder.gv.setAdapter(adapter);

			} else if (info.getGroupInfo().getGtype() == 2) {
				viewHolder.nameTV.setText(groupName);
				// Detaches any head grid adapter left on a recycled row.
				viewHolder.gv.setAdapter(null);
			}
		}

		String content = info.getChatModel().getContent();
		// The text is cleared first so a recycled row never shows the previous preview when the
		// content is empty. FaceConversionUtil then writes the content, cut to
		// Constant.MESSAGE_CONTENT_LENGTH, with its expressions converted.
		viewHolder.descTV.setText("");
		if (content != null && !content.trim().equals("")) {
			FaceConversionUtil.getInstace(mContext).subExpressionString(
					mContext, viewHolder.descTV, content,
					Constant.MESSAGE_CONTENT_LENGTH);
		}

		// For image, news and notice messages this placeholder text replaces the preview written
		// above. A notice leaves the preview empty.
		if (info.getChatModel().getChatType() == GroupChatModel.GroupChatType.image) {
			content = "[图片消息]";
			viewHolder.descTV.setText(content);
		} else if (info.getChatModel().getChatType() == GroupChatModel.GroupChatType.news) {
			content = "[分享消息]";
			viewHolder.descTV.setText(content);
		} else if (info.getChatModel().getChatType() == GroupChatModel.GroupChatType.notice) {
			content = "";
			viewHolder.descTV.setText(content);
		}

		// If the time string fails to parse, the stack trace is printed and the time text is left
		// as it was.
		try {
			viewHolder.timeTV.setText(TimeUtils.TimeInterval(sdf.parse(info
					.getTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (info.getUnReadMsgCount() > 0) {
			viewHolder.msgUnReadCount.setVisibility(View.VISIBLE);
			// The badge text holds the count because the click listener reads it back to size the
			// broadcast.
			viewHolder.msgUnReadCount.setText(info.getUnReadMsgCount() + "");
		} else {
			viewHolder.msgUnReadCount.setVisibility(View.GONE);
			viewHolder.msgUnReadCount.setText("");
		}
		// A new listener is attached on each bind so it holds this row's current MsgInfo and
		// holder.
		viewHolder.msgRow.setOnClickListener(new MsgInfoClickListener(
				viewHolder, info, mContext));
		return convertView;
	}

	class MsgInfoClickListener implements View.OnClickListener {

		private MsgInfo info;
		private ViewHolder viewHolder;
		private Context context;
		private NotificationManager notificationManager;

		public MsgInfoClickListener(ViewHolder viewHolder, MsgInfo info,
				Context context) {
			this.viewHolder = viewHolder;
			this.info = info;
			this.context = context;

			// The service is looked up once per listener, so onClick can cancel the notification
			// without a further lookup.
			notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

		}

		@Override
		public void onClick(View v) {
			viewHolder.msgUnReadCount.setVisibility(View.GONE);
			// The count comes from the badge text, not from MsgInfo. A badge set to "" in getView
			// sends no broadcast.
			String text = viewHolder.msgUnReadCount.getText().toString();
			if (text != null && !text.trim().equals("")) {
				int count = Integer.parseInt(text);

				Intent messageTagCountIntent = new Intent(
						"MessageTabCountAction");
				// The extra holds the negative count. For example, 5 unread messages send -5, so
				// the receiver of MessageTabCountAction can lower its total by that amount.
				messageTagCountIntent.putExtra(
						"MessageTabCountAction", 0 - count);
				context.sendBroadcast(messageTagCountIntent);
			}
			// After the click the text is "0", so a later click on the same bound row broadcasts a
			// change of 0.
			viewHolder.msgUnReadCount.setText("0");

			int groupId = info.getGroupInfo().getGroupId();
			// The chat screen gets the group id, name and whole group object as extras.
			Intent intent = new Intent(mContext, GroupChatActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", info.getGroupInfo().getGroupName());
			intent.putExtra("group", info.getGroupInfo());
			mContext.startActivity(intent);

			// Clears the notification posted under id 1001 once the chat is opened.
			notificationManager
					.cancel(1001);
		}
	}

	/**
	 * Feeds the head image URLs to the row's GridView, one cell per URL. It loads them through the
	 * outer adapter's imageFetcher.
	 */
	class UserHeadGridAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> items = new ArrayList<String>();

		public UserHeadGridAdapter(Context mContext, List<String> list) {
			this.mContext = mContext;
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_head, null);
			}
			// This cast requires the root view of R.layout.user_head to be a SquareImageView.
			SquareImageView image = (SquareImageView) convertView;
			String url = items.get(position);
			imageFetcher.loadImage(url, image);
			return convertView;
		}

	}

	static class ViewHolder {
		View msgRow;
		TextView nameTV;
		ImageView imgIV;
		TextView descTV;
		TextView timeTV;
		GridView gv;
		TextView msgUnReadCount;
		View groupChatIco;
	}
}
