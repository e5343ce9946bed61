// Stand-in for the com.blahti.drag drag-and-drop library (no registry serves it): a view a drag
// starts from. The app calls no members on it.
package com.blahti.drag;

public interface DragSource {
}
