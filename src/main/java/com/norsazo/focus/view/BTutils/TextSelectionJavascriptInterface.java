/*
 * Forwards each selection callback from the page script, unchanged, to the
 * TextSelectionJavascriptInterfaceListener given at construction. Apart from that listener the
 * class keeps no state, so every method is a one-line pass-through.
 */
package com.norsazo.focus.view.BTutils;

import android.content.Context;

/**
 * 页面脚本 (android.selection.js) 调用的文字选择接口，以 getInterfaceName() 的名字注册，
 * 把调用转给TextSelectionJavascriptInterfaceListener。
 */
public class TextSelectionJavascriptInterface {
	private static final String INTERFACE_NAME = "TextSelection";

	protected TextSelectionJavascriptInterfaceListener listener;

	public TextSelectionJavascriptInterface(Context context,
			TextSelectionJavascriptInterfaceListener listener) {
		this.listener = listener;
	}

	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	public void jsError(String error) {
		listener.tsjiJSError(error);
	}

	public void startSelectionMode() {
		listener.tsjiStartSelectionMode();
	}

	public void endSelectionMode() {
		listener.tsjiEndSelectionMode();
	}

	public void selectionChanged(String range, String text, String html, String handleBounds,
			String menuBounds) {
		// Passes range, text, html and both bounds strings in the order the script sent them,
		// without parsing any of them.
		listener.tsjiSelectionChanged(range, text, html, handleBounds, menuBounds);
	}

	public void setContentWidth(float contentWidth) {
		listener.tsjiSetContentWidth(contentWidth);
	}
}
