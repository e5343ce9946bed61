// Stand-in for the com.blahti.drag drag-and-drop library (no registry serves it). startDrag takes a
// child of a MyAbsoluteLayout; while the finger moves (events from a DragLayer) the child's
// LayoutParams x, y follow it. Dropped inside a drop target the child stays there, elsewhere it goes
// back to where the drag began. The listener hears onDragStart and onDragEnd.
package com.blahti.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	private DragListener listener;
	private List<DragLayer> dropTargets = new ArrayList<DragLayer>();

	/** 正在拖动的view,不拖动时为null */
	private View dragView;
	private int startX, startY;
	/** 上次处理到的触点(屏幕坐标) */
	private float lastX, lastY;

	public DragController(Context context) {
	}

	public void setDragListener(DragListener listener) {
		this.listener = listener;
	}

	public void addDropTarget(DragLayer target) {
		dropTargets.add(target);
	}

	public void startDrag(View v, DragSource source, Object info, int dragAction) {
		dragView = v;
		MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) v.getLayoutParams();
		startX = lp.x;
		startY = lp.y;
		listener.onDragStart(source, info, dragAction);
	}

	boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getRawX();
			lastY = ev.getRawY();
		}
		return dragView != null;
	}

	boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return false;
		}
		MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) dragView.getLayoutParams();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (ev.getRawX() - lastX);
			int dy = (int) (ev.getRawY() - lastY);
			lp.x += dx;
			lp.y += dy;
			lastX += dx;
			lastY += dy;
			dragView.setLayoutParams(lp);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| !inDropTarget(ev.getRawX(), ev.getRawY())) {
				lp.x = startX;
				lp.y = startY;
				dragView.setLayoutParams(lp);
			}
			dragView = null;
			listener.onDragEnd();
			break;
		}
		return true;
	}

	private boolean inDropTarget(float x, float y) {
		int[] loc = new int[2];
		for (DragLayer target : dropTargets) {
			target.getLocationOnScreen(loc);
			if (x >= loc[0] && x < loc[0] + target.getWidth()
					&& y >= loc[1] && y < loc[1] + target.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
