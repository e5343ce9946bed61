/*
 * Holds only an adapter contract: for each item view type, the adapter says whether rows of that
 * type act as pinned section headers.
 */
package com.norsazo.focus.view;

import android.widget.ListAdapter;

/**
 * 分组标题吸顶的列表。应用里只有内容列表的adapter实现它的PinnedSectionListAdapter，
 * 没有布局或代码用到这个列表本身。
 */
public class PinnedSectionListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
