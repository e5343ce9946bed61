package com.norsazo.focus.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.service.ReceiveChatService;
import com.norsazo.focus.utils.MMAlert;
import com.norsazo.focus.utils.SharedPreferencesUtils;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.xmpp.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
	public static boolean showInput = false;
	protected ImageFetcher imageFetcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageFetcher = new ImageFetcher(this);
		FocusApplication.getInstance().addActivity(this);
	}

	/**
	 * Only checks that the top activity of the most recent task belongs to this package, not that
	 * it is this activity. getRunningTasks(1) returns at most one entry.
	 */
	protected boolean isTopActivity() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);

        if (tasksInfo.size() > 0) {
            if (getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * A pending logout is shown once. Both keys are then set to null so the dialog does not return
	 * on the next resume. Any exception, such as missing or malformed logout_json, is swallowed so
	 * resume still completes.
	 */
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
		// USERID > 0 marks a logged-in user, so every resume retries the connection and service
		// start.
		if (Constant.USERID > 0) {
			startService();
		}
		
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back with the input method active falls through to default handling. Otherwise the activity
	 * finishes with a custom transition and the key is reported as not consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive() == true) {
				return super.onKeyUp(keyCode, event);
			} else {
				finish();
				overridePendingTransition(R.anim.translate_scale_in,
						R.anim.slide_right_out);
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Connect and login run off the main thread. ReceiveChatService is started even when login
	 * throws.
	 */
	protected void startService() {
		new Thread(new Runnable() {
			public void run() {
				try {
					XmppConnectionManager.getInstance().getConnection();
					XmppConnectionManager.getInstance().login();
				} catch (Exception e) {

				}
				Intent service = new Intent(BaseActivity.this, ReceiveChatService.class);
				startService(service);
			}
		}).start();
	}

	protected void stopService() {
	}

	/**
	 * showInput is static, so the flag is shared by every activity. Toggling hides the keyboard
	 * only if it is currently showing.
	 */
	protected void closeInput() {
		showInput = false;
		InputMethodManager manager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	protected void showInput(EditText editText) {
		if (editText != null) {
			InputMethodManager inputManager = (InputMethodManager) editText
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText, 0);
			showInput = true;
		} else {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Key is the class name plus tagName, e.g. "a.b.FooActivity" + "hot" gives
	 * "a.b.FooActivityhot". The stored time is shown if present, otherwise the current time. The
	 * current time is then always saved, so the next call shows when this call ran.
	 */
	protected void initRefreshTime(Context context, XListView mAdapterView, String tagName){
		try {
			String key = null;
			if(tagName!= null){
				key =  new StringBuilder(context.getClass().getName()).append(tagName).toString();
			}else{
				key = context.getClass().getName();
			}
			SharedPreferences settings = FocusApplication.getInstance().getSharedPreferences("refreshTime", Context.MODE_PRIVATE);
			String time = settings.getString(key, "");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(time != null && time.trim().length() > 0 && mAdapterView != null){
				mAdapterView.setRefreshTime(time);
			}else{
				mAdapterView.setRefreshTime(simpleDateFormat.format(new Date()));
			}
            
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, simpleDateFormat.format(new Date()));
            editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
   }
}
