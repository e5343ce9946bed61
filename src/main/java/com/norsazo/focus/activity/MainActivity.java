/*
 * Hosts the four main tabs and keeps their badges current from broadcasts. An unread-message count
 * is stored in shared preferences and shown on the message tab, a logout notice is shown as a
 * dialog, and a new-friends count for the current user is passed on to the tab handler. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it only runs while this
 * activity exists.
 */
package com.norsazo.focus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseTabActivity;
import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.activity.message.MessageActivity;
import com.norsazo.focus.activity.person.PersonActivity;
import com.norsazo.focus.activity.recommentNews.RecommentListActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.utils.MMAlert;
import com.norsazo.focus.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面:推荐、关注、消息、我 四个 Tab
 */
public class MainActivity extends BaseTabActivity {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MessageTabCountAction".equals(action)) {
				// fromMsg 带的是未读总数,其余是增减量
				int count = intent.getIntExtra("MessageTabCountAction", 0);
				// Example: a stored 3 and a delta of -5 give -2, which is clamped to 0 below and
				// hides the badge.
				if (!intent.getBooleanExtra("fromMsg", false)) {
					count += (Integer) SharedPreferencesUtils.getValueOrDefault("messageTabUnReadCount", 0);
				}
				if (count < 0) {
					count = 0;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("messageTabUnReadCount", count);
				// The clamped total is saved so the next delta starts from it.
				SharedPreferencesUtils.saveData(map);
				if (count > 0) {
					messageTabCountView.setText(String.valueOf(count));
					messageTabCountView.setVisibility(View.VISIBLE);
				} else {
					messageTabCountView.setVisibility(View.GONE);
				}
				// The total is also passed as message 101 to the handler inherited from the base
				// tab activity.
				handler.sendMessage(handler.obtainMessage(101, count));
			} else if (TYPE_LOGOUT.equals(action)) {
				try {
					// If "logout.key" holds no valid JSON, only the stack trace is printed.
					MMAlert.showLogout(MainActivity.this, new JSONObject(intent.getStringExtra("logout.key")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("new_push_message_count".equals(action)) {
				try {
					JSONObject json = new JSONObject(intent.getStringExtra("new_push_message_count_key"));
					// Counts pushed for another user id are ignored.
					if (json.optInt("userId") == Constant.USERID) {
						handler.sendMessage(handler.obtainMessage(UPDATE_PERSONAL_COUNT,
								json.optInt("newFriendsCount")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		// The tab classes and tabIds are listed in the same order (recommend, focus, message,
		// person), and both are assigned before initViews runs.
		intents = new Class[] { RecommentListActivity.class, MyFocusActivity.class,
				MessageActivity.class, PersonActivity.class };
		tabIds = new int[] { R.id.tab_recomment, R.id.tab_focus, R.id.tab_msg, R.id.tab_person };
		messageTabCountView = (TextView) findViewById(R.id.message_tab_count);
		personalTabCountView = (TextView) findViewById(R.id.personal_tab_count);
		initViews();

		IntentFilter filter = new IntentFilter();
		filter.addAction("MessageTabCountAction");
		filter.addAction(TYPE_LOGOUT);
		filter.addAction("new_push_message_count");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
