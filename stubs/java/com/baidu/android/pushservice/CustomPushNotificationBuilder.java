// Stand-in for the Baidu push SDK's notification builder, which no registry serves. It keeps the
// layout, view ids and settings the app gives it; as no push ever arrives, nothing builds a
// notification from them.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {

	private int layoutId, iconId, titleId, textId;
	private int flags, defaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}
}
