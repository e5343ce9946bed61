// Stand-in for the Baidu push SDK's notification builder, which no registry serves. As no push ever
// arrives, nothing builds a notification, so the layout, view ids and settings the app gives it are
// not kept.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
	}

	public void setNotificationFlags(int flags) {
	}

	public void setNotificationDefaults(int defaults) {
	}

	public void setStatusbarIcon(int icon) {
	}

	public void setLayoutDrawable(int drawable) {
	}
}
