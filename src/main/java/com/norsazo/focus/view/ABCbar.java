package com.norsazo.focus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 右侧字母索引条：A-Z和#，按住某个字母时在popView中显示它，
 * 并让列表跳到该字母的第一行（通过adapter的SectionIndexer，'#'为35）。
 */
public class ABCbar extends View {
	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mList;
	private TextView mPopView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ABCbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView list, TextView popView) {
		mList = list;
		mPopView = popView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f,
					cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			showLetter(LETTERS[index]);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPopView != null) {
				mPopView.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void showLetter(char letter) {
		if (mPopView != null) {
			mPopView.setText(String.valueOf(letter));
			mPopView.setVisibility(View.VISIBLE);
		}
		if (mList == null) {
			return;
		}
		ListAdapter adapter = mList.getAdapter();
		int offset = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			offset = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			if (position >= 0) {
				mList.setSelection(position + offset);
			}
		}
	}
}
