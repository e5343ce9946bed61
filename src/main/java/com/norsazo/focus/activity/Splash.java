package com.norsazo.focus.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.join.JoinMainActivity;
import com.norsazo.focus.activity.join.WelcomeStepActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.LocationTools;
import com.norsazo.focus.commom.Tongji;
import com.norsazo.focus.db.task.StartUpExtraWorkThread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Splash extends Activity {

	private Tongji tongji;
	private View logo;
	private View bg;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gotoMainOrSquare();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes sure PHOTO_DIR exists before any startup work that may write into it.
		ensureCacheDir();

		// 统计
		tongji = new Tongji(this);
		initPushService();

		LocationTools locationTools = new LocationTools(Splash.this, null, true);
		locationTools.initLocation();

		Constant.deviceId = Constant.getDeviceId(Splash.this);

		boolean needWelcomeLead = true;
		// needWelcomeLead is always true, so a user who is not logged in always goes to
		// WelcomeStepActivity, and this activity finishes without ever setting a layout.
		if (!Constant.checkLogin(this) && needWelcomeLead) {
			Intent intent = new Intent();
			tongji.startApp(true);
			intent.setClass(this, WelcomeStepActivity.class);
			startActivity(intent);
			finish();
		} else {
			setTheme(R.style.Theme_IOSched_Fullscreen);
			setContentView(R.layout.splash);

			// After 1200 ms the handler calls gotoMainOrSquare, which finishes this activity. A
			// deep link calls it at once below, then starts DetailActivity on top of that screen.
			handler.sendEmptyMessageDelayed(0, 1200);
			bg = this.findViewById(R.id.bg);

			MobclickAgent.onEventBegin(Splash.this, "begin_to_end_time");
			
			new Thread(new StartUpExtraWorkThread(this)).start();
			
			if (TextUtils.equals(getIntent().getScheme(), "digufocus")) {
				String content = getIntent().getDataString();
				Matcher contentIdMatcher = Pattern.compile("[?&]contentId=(\\d+)").matcher(String.valueOf(content));
				if (!TextUtils.isEmpty(content) && contentIdMatcher.find()) {
					int contentIdInt = Integer.parseInt(contentIdMatcher.group(1));
					// 主界面(或加入页)先开,详情开在它上面
					handler.removeMessages(0);
					gotoMainOrSquare();
					Intent intent = new Intent(this, DetailActivity.class);
					intent.putExtra("contentId", contentIdInt);
					startActivity(intent);
				}
			}
			
		}
	}

	private void ensureCacheDir() {
		File destFile = new File(Constant.PHOTO_DIR);
		if (!destFile.exists()) {
			destFile.mkdirs();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		PushManager.activityStarted(Splash.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		PushManager.activityStoped(Splash.this);
	}

	private void gotoMainOrSquare() {
		Intent intent = new Intent();
		// MainActivity needs both a login and a non-empty XMPP_USERNAME; anything else goes to
		// JoinMainActivity.
		if (Constant.checkLogin(this) && !Constant.XMPP_USERNAME.equals("")) {
			tongji.startApp(false);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);

		} else {
			intent.setClass(this, JoinMainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Left empty, so an intent delivered to a running instance is ignored and the deep link is
	 * only read in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}

	public void initPushService() {
		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_text);

		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);

		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.icon);

		// Registered under builder id 1. Notifications cancel on tap and use the default sound and
		// vibration.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		logo = null;
		bg = null;
		System.gc();
		super.onDestroy();
	}

}
