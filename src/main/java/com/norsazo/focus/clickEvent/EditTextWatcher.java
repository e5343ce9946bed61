package com.norsazo.focus.clickEvent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * 输入框有内容时显示清除按钮(drawable为0), 或在输入框右侧显示drawable图标
 */
public class EditTextWatcher implements TextWatcher {

	private Context context;
	private View view;
	private int drawable;

	public EditTextWatcher(Context context, View view, int drawable) {
		this.context = context;
		this.view = view;
		this.drawable = drawable;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean hasText = s.length() > 0;
		if (drawable != 0) {
			Drawable icon = hasText ? context.getResources().getDrawable(drawable) : null;
			if (icon != null) {
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			}
			((TextView) view).setCompoundDrawables(null, null, icon, null);
		} else {
			view.setVisibility(hasText ? View.VISIBLE : View.GONE);
		}
	}
}
