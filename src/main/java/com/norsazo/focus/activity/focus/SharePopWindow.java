/*
 * Drives a share panel supplied by the host activity: a bottom pop view and a dimming layer behind
 * it. The constructor binds the four share buttons and the layer to one click listener. show and
 * hide toggle visibility and run slide animations. Each button either shares the ContentInfo to a
 * network through ShareUtils, sends an invite through GetInviteCodeAndSend, or opens
 * addMemberActivity. Every path ends by hiding the panel.
 */
package com.norsazo.focus.activity.focus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.group.addMemberActivity;
import com.norsazo.focus.commom.GetInviteCodeAndSend;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.utils.ShareUtils;
import com.norsazo.focus.utils.ShareUtils.SnsType;

public class SharePopWindow {

	private View weixinBtn, timelineBtn, toFriendBtn, toMessage;
	private View popView;
	private View popLayer;
	private Context context;
	private LayoutInflater layoutInflater;
	private ContentInfo info;
	private Handler handler;
	/**
	 * Static, so it is shared by every SharePopWindow instance. It records the last show or hide
	 * call made by any of them.
	 */
	public static boolean isShow;

	public SharePopWindow(Context context, Handler handler, ContentInfo info,
			View pop, View layer) {
		this.context = context;
		this.handler = handler;
		this.info = info;
		this.popView = pop;
		this.popLayer = layer;
		// The context must be an Activity: it is cast here and again when starting
		// addMemberActivity.
		layoutInflater = ((Activity) context).getLayoutInflater();
		init();
	}

	public void init() {
		// Wiring happens only when a pop view was passed in. isShow is reset to false only in that
		// case.
		if (popView != null) {

			weixinBtn = popView.findViewById(R.id.share_weixin);
			timelineBtn = popView.findViewById(R.id.share_timeline);
			toFriendBtn = popView.findViewById(R.id.share_to_friend);
			toMessage = popView.findViewById(R.id.share_to_message);

			weixinBtn.setOnClickListener(clickListener);
			timelineBtn.setOnClickListener(clickListener);
			toFriendBtn.setOnClickListener(clickListener);
			toMessage.setOnClickListener(clickListener);

			popLayer.setOnClickListener(clickListener);

			isShow = false;
		}
	}

	public void show() {
		popLayer.setVisibility(View.VISIBLE);
		popView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_bottom_in);
		popView.startAnimation(animation);
		isShow = true;
	}

	/**
	 * The layer disappears at once. The pop view stays visible until the slide-out animation ends,
	 * so the animation remains on screen.
	 */
	public void hide(boolean showOther) {
		popLayer.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.slide_bottom_out);
		popView.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popView.setVisibility(View.GONE);
			}
		});
		isShow = false;
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The weixin and timeline buttons differ only in the SnsType passed to ShareUtils.
			// Both share the content's id, title, text and picture URL, using the handler given to
			// the constructor.
			if (v == weixinBtn) {
				ShareUtils su = ShareUtils.getInstance(context,
						SnsType.Weixin, handler);
				su.shareImage(info.getContentId(), info.getTitle(),
						info.getContent(), info.getPicUrl());
				hide(false);
			} else if (v == timelineBtn) {
				ShareUtils su = ShareUtils.getInstance(context,
						SnsType.Timelines, handler);
				su.shareImage(info.getContentId(), info.getTitle(),
						info.getContent(), info.getPicUrl());
				hide(false);
			} else if (v == toMessage) {
				hide(false);
				// Uses the FROMSHARE source with this content's id and an empty final argument.
				new GetInviteCodeAndSend(context, GetInviteCodeAndSend.FROMSHARE, info.getContentId(), "");
			} else if (v == toFriendBtn) {
				Intent i = new Intent();
				i.setClass(context, addMemberActivity.class);
				// Starts addMemberActivity with the whole ContentInfo and a from_share flag, then
				// hides the panel after the transition is set.
				i.putExtra("contentInfo", info);
				i.putExtra("from_share", true);
				context.startActivity(i);
				((Activity) context).overridePendingTransition(
						R.anim.slide_right_in, R.anim.translate_scale_out);
				hide(false);
			} else if (v == popLayer) {
				hide(false);
			}
		}
	};

}
