package com.norsazo.focus.view.swipeListView;

/**
 *
 * SwipeListView Listener
 * 
 */
public interface SwipeListViewListener {

	/**
	 * 后视图被点击后
	 * Called when the user clicks on the back view
	 * @param position
	 * 		Position to bind the data in the list
	 * 		列表对应的位置
	 */
	void onClickBackView(int position);
	
	/**
	 * 前视图被点击后
	 * Called when the user clicks on the front view
	 * @param position
	 * 		Position to bind the data in the list
	 *      列表对应的位置
	 */
	void onClickFrontView(int position);

	/**
	 * 开始open的回调
	 * Called when the card starts opening
	 * @param position
	 * 		Position to bind the data in the list
	 * @param right
	 * 		If should be opened toward the right
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * 开始close的回调
	 * Called when the card starts closing
	 * @param position
	 * 		Position to bind the data in the list
	 * @param right
	 * 		If should be closed from right to left
	 */
	void onStartClose(int position, boolean right);

	/**
	 * 列表正在被拖动
	 * Called when user is moving the card装载滑动的过程中被回调
	 * @param position
	 * 		Position to bind the data in the list
	 * @param x
	 * 		position to move
	 */
	void onMove(int position, float x);

	/**
	 * 已经打开
	 * Called when the card is opened
	 * @param position
	 * 		Position to bind the data in the list
	 * @param toRight
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * 已经关闭
	 * Called when the card is closed
	 * @param position
	 * 		Position to bind the data in the list
	 * @param fromRight
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * 改变滑动模式
	 * Called when user changes swipe mode
	 * 
	 * @param position	
	 * 		The current position
	 * 
	 * @return Integer the new swipe mode
	 */
	int onChangeSwipeMode(int position);

	/**
	 * （当前动作）被改变的回调
	 * Called when user is on choice mode
	 * @param position
	 * 		Position to bind the data in the list
	 * @param selected
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * 开始选择的回调
	 * Called when choice mode starts
	 */
	void onChoiceStarted();
	
	/**
	 * 选择结束的回调
	 * Called when choice mode ends
	 */
	void onChoiceEnded();

	/**
	 * 第一个列表项的回调
	 * Called when the first list item is finally visible
	 */
	void onFirstListItem();

	/**
	 * 最后一个列表买的回调
	 * Called when the last list item is finally visible
	 */
	void onLastListItem();

	/**
	 * 删除的回调
	 * @param reverseSortedPositions
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * 列表改变的回调
	 * Called when the list changes
	 */
	public void onListChanged();

}
