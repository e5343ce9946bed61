package com.norsazo.focus.view.BTutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中文字上方弹出的一排动作按钮。点一个按钮回调OnActionItemClickListener后关闭。
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	/**
	 * @param orientation 按钮排列方向，LinearLayout.HORIZONTAL (0) 或 VERTICAL (1)
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		mTrack.setBackgroundColor(0xee333333);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		mWindow.setTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem action) {
		final int pos = mItems.size();
		final int actionId = action.getActionId();
		mItems.add(action);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				mContext.getResources().getDisplayMetrics());
		TextView button = new TextView(mContext);
		button.setText(action.getTitle());
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(pad, pad / 2, pad, pad / 2);
		button.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		button.setClickable(true);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				dismiss();
			}
		});
		mTrack.addView(button);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * 在anchor中rect（anchor内容坐标）的上方居中弹出，上方放不下时放在下方
	 */
	public void show(View anchor, Rect rect) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		mTrack.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = mTrack.getMeasuredWidth();
		int height = mTrack.getMeasuredHeight();
		int left = location[0] - anchor.getScrollX();
		int top = location[1] - anchor.getScrollY();
		int x = left + rect.centerX() - width / 2;
		x = Math.max(location[0], Math.min(x, location[0] + anchor.getWidth() - width));
		int y = top + rect.top - height;
		if (y < location[1]) {
			y = top + rect.bottom;
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public void onDismiss() {
		mDismissListener.onDismiss();
	}
}
