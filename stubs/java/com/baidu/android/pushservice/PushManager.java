// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager, which no registry
// serves. There is no push server here: startWork binds to nothing (the app's notices reach it over
// XMPP instead), and the calls are only written to the log.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork: no push server, nothing bound");
	}

	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
		Log.d(TAG, "notification builder " + id);
	}

	public static void activityStarted(Activity activity) {
		Log.d(TAG, "started " + activity.getClass().getSimpleName());
	}

	public static void activityStoped(Activity activity) {
		Log.d(TAG, "stopped " + activity.getClass().getSimpleName());
	}
}
