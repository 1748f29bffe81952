/*
 * Callbacks for drag start, progress and stop, with no arguments.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

public interface DragListener {
    void onDrag();
    void onDragStart();
    void onDragStop();
}
