package com.norsazo.focus.view.BTutils;

import android.graphics.drawable.Drawable;

/**
 * QuickAction中的一个按钮：文字、图标和动作id
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	private int actionId = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}
