/*
 * A centered dialog with a single confirm button that closes it. Callers use showDialog, which
 * sets the layout, sizes the window, lets outside touches cancel the dialog, wires the button and
 * then shows it.
 */
package com.norsazo.focus.activity.person;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.utils.UIUtils;

public class NotFriendDialog extends Dialog {

	private Window window;
	private View comfirmBtn;
	Context context;

	public NotFriendDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
	}

	public void windowDeploy() {
		window = getWindow(); // 得到对话框窗口
		WindowManager.LayoutParams wl = window.getAttributes();
		// Width is screen width minus 40dp, e.g. 1080 - 120 = 960px at density 3.
		wl.width = Constant.screenWidth - UIUtils.dip2px(40);
		wl.gravity = Gravity.CENTER; // 设置重力
		window.setAttributes(wl);
		window.setWindowAnimations(R.style.Animations_DialogSlideDown);
	}

	public void showDialog() {
		// The content has to be set before initUI, whose findViewById would otherwise find no
		// confirm button.
		setContentView(R.layout.not_friend_dialog);
		windowDeploy();
		setCanceledOnTouchOutside(true); // 设置窗口外点击消失
		initUI();
		show();
	}

	public void initUI() {
		comfirmBtn = findViewById(R.id.comfirm_btn);
		comfirmBtn.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
