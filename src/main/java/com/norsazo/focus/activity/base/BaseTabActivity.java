package com.norsazo.focus.activity.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.activity.message.MessageActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.service.ContactService;
import com.norsazo.focus.service.ReceiveChatService;
import com.norsazo.focus.utils.MMAlert;
import com.norsazo.focus.utils.SharedPreferencesUtils;
import com.norsazo.focus.xmpp.XmppConnectionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses must fill intents and tabIds before initViews. intents needs at least tabIds.length
 * entries, and index i of both refers to the same tab.
 */
public class BaseTabActivity extends TabActivity {
	public static final String TO = "serviceTo";
	public static final String TYPE_LOGOUT = "logout";
	public static String TYPE_MSG = "msg";
	public static String TYPE_FOCUS = "focus";
	protected static final int UPDATE_PERSONAL_COUNT = 103;
	protected Class[] intents;
	protected int[] tabIds;
	protected View[] tabs;
	protected int tabCount = 0;

	protected TextView messageTabCountView;
	protected TextView personalTabCountView;

	protected int lastSelectedIndex;
	protected boolean logout = false;
	protected TabHost tabHost;

	View.OnClickListener defaultTabSwitchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a click on a different tab changes state; clicking the selected tab does
			// nothing. CUR_TAB_CLASS mirrors the current tab class.
			for (int i = 0; i < tabCount; i++) {
				boolean posChanged = (tabs[i] == v)
						&& (i != lastSelectedIndex);
				if (posChanged) {
					tabs[lastSelectedIndex].setSelected(false);
					tabs[i].setSelected(true);
					tabHost.setCurrentTab(i);
					lastSelectedIndex = i;
					Constant.CUR_TAB_CLASS = intents[i];
					break;
				}
			}
		}
	};

	protected void initViews(View.OnClickListener tabClickListener) {

		tabCount = tabIds.length;

		tabs = new View[tabCount];
		tabHost = getTabHost();

		for (int i = 0; i < tabCount; i++) {
			createAndAddTab(tabHost, i);
			tabs[i] = findViewById(tabIds[i]);
			tabs[i].setOnClickListener(tabClickListener);
		}

		boolean fromRegister = getIntent().getBooleanExtra("fromRegister",
				false);
		// TO = "msg" opens the MessageActivity tab, and fromRegister or TO = "focus" opens
		// MyFocusActivity. If the class is not in intents, index 0 is used. If it appears twice,
		// the last match wins.
		if (TYPE_MSG.equals(getIntent().getStringExtra(BaseTabActivity.TO))) {
			int curIndex = 0;
			for (int i = 0; i < tabCount; i++) {
				if (MessageActivity.class.toString().equals(intents[i].toString())) {
					curIndex = i;
				}
			}
			lastSelectedIndex = curIndex;
			tabs[curIndex].setSelected(true);
			tabHost.setCurrentTab(curIndex);
			Constant.CUR_TAB_CLASS = intents[curIndex];
		} else if (fromRegister ||
		TYPE_FOCUS.equals(getIntent().getStringExtra(BaseTabActivity.TO))) {
			int curIndex = 0;
			for (int i = 0; i < tabCount; i++) {
				if (MyFocusActivity.class.toString().equals(intents[i]
						.toString())) {
					curIndex = i;
				}
			}
			lastSelectedIndex = curIndex;
			tabs[curIndex].setSelected(true);
			tabHost.setCurrentTab(curIndex);
			Constant.CUR_TAB_CLASS = intents[curIndex];
		} else {

			// setCurrentTab is not called here; TabHost stays on its first added tab, which
			// matches index 0 only when intents[0] is not null.
			lastSelectedIndex = 0;
			tabs[0].setSelected(true);
			Constant.CUR_TAB_CLASS = intents[0];
		}
		
		if(Constant.USERID > 0){
			startService();
		}
		
		
	}

	protected void initViews() {
		initViews(defaultTabSwitchClickListener);
	}

	/**
	 * Null entries in intents add no tab, which shifts TabHost indices away from the tabs[]
	 * indices used in setCurrentTab.
	 */
	protected void createAndAddTab(TabHost host, int index) {
		if (intents[index] != null) {
			String text = "tab" + index;
			TabHost.TabSpec tab = host.newTabSpec(text);
			tab.setIndicator(text);
			Intent intent = new Intent();
			intent.setClass(this, intents[index]);
			tab.setContent(intent);
			host.addTab(tab);
		}
	}
	
	/**
	 * Same as BaseActivity, and additionally starts ContactService after the login attempt.
	 */
	protected void startService() {
		new Thread(new Runnable() {
			public void run() {
				try {
					XmppConnectionManager.getInstance().getConnection();
					XmppConnectionManager.getInstance().login();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent service = new Intent(BaseTabActivity.this, ReceiveChatService.class);
				startService(service);
				
				Intent startIntent = new Intent(BaseTabActivity.this,ContactService.class);
				startService(startIntent);
				
			}
		}).start();
	}

	protected void stopService() {
	}

	

	/**
	 * what 101 carries an unread count in obj, GETMSGINFO_NET comes from getMsgInfoList in onStart,
	 * and 103 carries the new-friends count. Badge text is always empty, so the badge acts as a dot.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101: {
				if (personalTabCountView != null) {
					int cnt = (Integer) msg.obj;
					int newFriendsCount = 0;
					Object obj = SharedPreferencesUtils.getValue("newFriendsCount");
					if (obj != null) {
						newFriendsCount = (Integer) obj;
					}
					
					// A zero count with new friends pending only clears the text and leaves
					// visibility unchanged.
					if (cnt == 0) {
						if(newFriendsCount > 0){
							personalTabCountView.setText("");
						}else{
							personalTabCountView.setVisibility(View.GONE);
						}
						
					} else {
						personalTabCountView.setText("");
						personalTabCountView.setVisibility(View.VISIBLE);
					}
				}
			}
				break;
			case MsgInfoManager.GETMSGINFO_NET: {
				showMsgTabCount();
			}
				break;
			case UPDATE_PERSONAL_COUNT:{
				int newFriendsCount = (Integer) msg.obj;
				if(personalTabCountView != null){
					if(newFriendsCount > 0){
						personalTabCountView.setVisibility(View.VISIBLE);
						personalTabCountView.setText("");
					}else{
						// With no new friends, the dot stays only while messageTabUnReadCount > 0.
						int cnt = 0;
						Object obj = SharedPreferencesUtils.getValue("messageTabUnReadCount");
						if (obj != null) {
							cnt = (Integer) obj;
						}

						if (cnt > 0 ) {
							personalTabCountView.setVisibility(View.VISIBLE);
							personalTabCountView.setText("");
						} else {
							personalTabCountView.setVisibility(View.GONE);
							personalTabCountView.setText("");
						}
					}
				}
			}
			break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onResume() {
		try {
			Object obj = SharedPreferencesUtils.getValue("logout.key");
			if (obj != null && obj instanceof Boolean) {
				boolean logout = (Boolean) obj;
				if (logout) {
					String json = (String) SharedPreferencesUtils.getValue("logout_json");
					MMAlert.showLogout(this, new JSONObject(json));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("logout.key", null);
					map.put("logout_json", null);
					SharedPreferencesUtils.saveData(map);
				}
			}
		} catch (Exception e) {
		}
		
		if (Constant.USERID > 0) {
			showMsgTabCount();
			showPersonalCount();
		}
		
		super.onResume();
	}

	protected void showPersonalCount() {
		Object obj = SharedPreferencesUtils.getValue("newFriendsCount");
		if (obj != null) {
			int cnt = (Integer) obj;
			handler.sendMessage(handler.obtainMessage(UPDATE_PERSONAL_COUNT,
					cnt));
		}
	}

	/**
	 * Receivers read the count from an extra named the same as the action.
	 */
	private void showMsgTabCount() {
		MsgInfoManager dbMgr = MsgInfoManager.getInstance(this);
		int count = dbMgr.getUnReadMsgCount();
		Intent messageTagCountIntent = new Intent(
				"MessageTabCountAction");
		messageTagCountIntent.putExtra("MessageTabCountAction", count);
		messageTagCountIntent.putExtra("fromMsg", true);
		sendBroadcast(messageTagCountIntent);
	}

	@Override
	protected void onStart() {
		// Asks MsgInfoManager to post what GETMSGINFO_NET to the handler, which then re-broadcasts the
		// unread count.
		final MsgInfoManager dbMgr = MsgInfoManager.getInstance(this);
		dbMgr.getMsgInfoList(handler, MsgInfoManager.GETMSGINFO_NET);
		super.onStart();
	}

}
