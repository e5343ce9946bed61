/*
 * Shows users with an action button that depends on state: invite for unregistered contacts,
 * accept for incoming requests when type is -1, add for other lists, or a disabled label once
 * done. getView picks the state from userId, isMyFriend, requestedIds and type. FriendClick posts
 * agreeFriend or addFriend. On success it either marks the user as a friend and stores them
 * through UserInfoManager, or records the id in requestedIds, then redraws.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToProfileClick;
import com.norsazo.focus.commom.GetInviteCodeAndSend;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表. type -1 为新朋友请求(可接受), 0-4 为查找好友的结果(可添加);
 * 通讯录里没有注册的联系人(userId为0)可以短信邀请
 */
public class UserListAdapter extends DiguBaseAdapter<UserInfo> {

	/**
	 * -1 selects the friend-request wording and the accept action. Any other value gives the add
	 * action.
	 */
	private int type;
	/** 已发出好友请求的用户 */
	private List<Integer> requestedIds = new ArrayList<Integer>();

	public UserListAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfo info = mInfos.get(position);
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_list_item, null);
			// Filled only by UserListAdapterWithABCsort. It is never set here.
			viewHolder.header = (TextView) convertView.findViewById(R.id.section);
			viewHolder.userRow = convertView.findViewById(R.id.user_row);
			viewHolder.headPic = (ImageView) convertView.findViewById(R.id.head_pic);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.addBtn = (TextView) convertView.findViewById(R.id.add_btn);
			convertView.setTag(viewHolder);
		}
		viewHolder.userName.setText(info.getUserName());
		imageFetcher.loadImage(info.getHeadPic(), viewHolder.headPic);

		String desc = "";
		// The request text takes priority over the phone contact name. An empty desc hides the
		// line.
		if (type == -1) {
			desc = "请求添加你为好友";
		} else if (!TextUtils.isEmpty(info.getPhoneName())) {
			desc = "手机联系人: " + info.getPhoneName();
		}
		viewHolder.desc.setText(desc);
		viewHolder.desc.setVisibility(desc.equals("") ? View.GONE : View.VISIBLE);

		TextView addBtn = viewHolder.addBtn;
		// Enabled state and blue background are reset on every bind, because a recycled row may
		// have been grayed out.
		addBtn.setEnabled(true);
		addBtn.setBackgroundResource(R.drawable.blue_btn);
		// A userId of 0 or less means an unregistered contact. The early return skips the profile
		// link and the friend buttons.
		if (info.getUserId() <= 0) {
			// 未注册的手机联系人
			addBtn.setText("邀请");
			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new GetInviteCodeAndSend(mContext, GetInviteCodeAndSend.FROMINVITE, 0, info.getPhone());
				}
			});
			// Clears any profile listener left over from a recycled row.
			viewHolder.userRow.setOnClickListener(null);
			return convertView;
		}
		viewHolder.userRow.setOnClickListener(new ToProfileClick(mContext, info.getUserId()));
		if (info.getIsMyFriend() || requestedIds.contains(info.getUserId())) {
			// isMyFriend wins over a sent request, giving "已添加" rather than "已发送".
			addBtn.setText(info.getIsMyFriend() ? "已添加" : "已发送");
			addBtn.setEnabled(false);
			addBtn.setBackgroundResource(R.drawable.gray_btn);
			addBtn.setOnClickListener(null);
		} else if (type == -1) {
			addBtn.setText("接受");
			addBtn.setOnClickListener(new FriendClick(info, "agreeFriend"));
		} else {
			addBtn.setText("添加");
			addBtn.setOnClickListener(new FriendClick(info, "addFriend"));
		}
		return convertView;
	}

	/**
	 * 接受好友请求(agreeFriend)或发出好友请求(addFriend)
	 */
	class FriendClick implements View.OnClickListener {
		private UserInfo info;
		private String method;

		public FriendClick(UserInfo info, String method) {
			this.info = info;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			// friendId is the row's userId. msgId is sent along with it for both methods.
			PostParameter[] params = { new PostParameter("method", method),
					new PostParameter("friendId", info.getUserId()),
					new PostParameter("msgId", info.getMsgId()) };
			new DataUploader().upload("http://api.focusapp.example/focus/friendsMsg", params, mContext,
					new DataUploader.UploadListener() {

						@Override
						public void onFinish(String source) {
							if (method.equals("agreeFriend")) {
								// Accepting marks the user as a friend in memory and also inserts
								// them into the local user store.
								info.setIsMyFriend(true);
								UserInfoManager.getInstance(mContext).getUserInfoService()
										.insert(info.getUserId(), UserInfo.toList(info));
							} else {
								// Remembered only by this adapter, so the "已发送" label lasts as
								// long as the adapter does.
								requestedIds.add(info.getUserId());
							}
							notifyDataSetChanged();
						}

						@Override
						public void onFail(String source) {
							Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	static class ViewHolder {
		TextView header;
		View userRow;
		ImageView headPic;
		TextView userName;
		TextView desc;
		TextView addBtn;
	}
}
