/*
 * Links the grid and the drag layer. CellLayer calls startDrag, onDrag and stopDrag, which are
 * passed on to the DragLayer, and onDragEnd is passed back to the grid to reset its drag state.
 * onStartDrag and onStopDrag notify every registered DragListener in the order they were added.
 * setDragLayer and setCellLayer must be called before the calls that use them.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import java.util.ArrayList;
import java.util.List;

public class DragController {
	CellLayer mCellLayer;
	DragLayer mDragLayer;

	List<DragListener> mListeners = new ArrayList<>();

	public void onStartDrag() {
		for (DragListener l : mListeners) {
			l.onDragStart();
		}
	}

	public void onDrag(float x, float y) {
		mDragLayer.onDrag(x, y);
	}

	public void startDrag(CellItemView view, int x, int y) {
		mDragLayer.startDrag(view, x, y);
	}

	public void stopDrag(int x, int y) {
		mDragLayer.stopDrag(x, y);
	}

	public void onDragEnd() {
		mCellLayer.onDragEnd();
	}

	public void onStopDrag() {
		for (DragListener l : mListeners) {
			l.onDragStop();
		}
	}

	public void addDragListener(DragListener listener) {
		mListeners.add(listener);
	}

	public void removeDragListener(DragListener listener) {
		mListeners.remove(listener);
	}

	public void setDragLayer(DragLayer drag) {
		mDragLayer = drag;
	}

	public void setCellLayer(CellLayer grid) {
		mCellLayer = grid;
	}

}
