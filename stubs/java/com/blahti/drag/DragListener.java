// Stand-in for the com.blahti.drag drag-and-drop library (no registry serves it): told when a drag
// starts and when it ends.
package com.blahti.drag;

public interface DragListener {

	void onDragStart(DragSource source, Object info, int dragAction);

	void onDragEnd();
}
