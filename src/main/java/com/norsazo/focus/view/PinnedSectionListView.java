package com.norsazo.focus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 分组标题吸顶的ListView：滚动时把当前分组的标题行画在列表顶部，
 * 下一个标题上来时把它顶上去。标题行由adapter的isItemViewTypePinned决定。
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private PinnedSectionListAdapter pinnedAdapter() {
		ListAdapter adapter = getAdapter();
		while (adapter != null && !(adapter instanceof PinnedSectionListAdapter)
				&& adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private boolean isPinned(PinnedSectionListAdapter pinned, int position) {
		int type = getAdapter().getItemViewType(position);
		return type >= 0 && pinned.isItemViewTypePinned(type);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		PinnedSectionListAdapter pinned = pinnedAdapter();
		int first = getFirstVisiblePosition();
		if (pinned == null || getChildCount() == 0) {
			return;
		}
		int section = first;
		while (section >= 0 && !isPinned(pinned, section)) {
			section--;
		}
		// 标题行本身完整可见时不用再画
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			mPinnedView = getAdapter().getView(section, null, this);
			mPinnedPosition = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		// 下一个标题行顶上来
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(pinned, first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < mPinnedView.getHeight()) {
					offset = top - mPinnedView.getHeight();
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		mPinnedView = null;
	}
}
