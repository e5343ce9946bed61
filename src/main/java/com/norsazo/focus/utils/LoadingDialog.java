package com.norsazo.focus.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norsazo.focus.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.CommonDialog);
		dialog.setContentView(R.layout.loading_dialog);
		return dialog;
	}

	/**
	 * 设置提示文字
	 */
	public LoadingDialog setMessage(String msg) {
		TextView msgTV = (TextView) findViewById(R.id.loading_msg);
		msgTV.setText(msg);
		return this;
	}

	public void hideDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
