package com.norsazo.focus.clickEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.person.NotFriendDialog;
import com.norsazo.focus.activity.person.ProfileActivity;

/**
 * 点击进入用户主页; 非好友只弹出提示框
 */
public class ToProfileClick implements View.OnClickListener {

	private Context context;
	private int uid;
	private boolean isFriend = true;

	public ToProfileClick(Context context, int uid) {
		this.context = context;
		this.uid = uid;
	}

	public ToProfileClick(Context context, int uid, boolean isFriend) {
		this(context, uid);
		this.isFriend = isFriend;
	}

	@Override
	public void onClick(View v) {
		if (!isFriend) {
			// 与TextViewUtils一致: 对话框挂在最外层的父Activity上
			Activity activity = (Activity) context;
			Context owner = activity;
			if (activity.getParent() != null) {
				owner = activity.getParent().getParent() != null ? activity.getParent().getParent() : activity.getParent();
			}
			new NotFriendDialog(owner).showDialog();
			return;
		}
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
	}
}
