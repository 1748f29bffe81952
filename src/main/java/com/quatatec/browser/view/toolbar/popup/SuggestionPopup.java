/*
 * Keeps the URL suggestion drop-down on screen and skips re-showing it when nothing that affects
 * its layout has changed. Each full show records three things: the list's item count, the window's
 * visible display frame and the anchor view's top in the window. A later show while the popup is
 * open compares these with fresh values and returns early when they match and the list is already
 * as tall as it can usefully be. The context must be an Activity, because both paths cast it to
 * read the window's decor view.
 */
package com.quatatec.browser.view.toolbar.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quatatec.browser.R;
import com.quatatec.browser.view.toolbar.SuggestionItemView;

public class SuggestionPopup extends PopupWindowBase {

	/**
	 * Pixel height of one suggestion row, read once from resources; show() multiplies it by the
	 * item count.
	 */
	private int itemHeight;
	/**
	 * Item count recorded after the last full show; -1 marks that nothing is recorded.
	 */
	private int lastItemCount;

	private int lastWindowTop;
	private int[] locationInWindow = new int[2];

	private Rect lastWindowFrame = new Rect();
	private Rect windowFrame = new Rect();
	
	private Context context;
	
	public SuggestionPopup(Context context) {
		super(context, null, android.R.attr.autoCompleteTextViewStyle);
		itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.url_suggestion_item_height);
		this.context = context;	
		setModal(true);
	}

	@Override
	public void show() {
		if (!isShowing()) {
			// A hidden popup always takes the full show path, and resetting the count drops
			// anything recorded from an earlier showing.
			lastItemCount = -1;
		} else if (lastItemCount == getListView().getCount()) {
			((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);//getDecorView()获取整个窗口的布局对象,getWindowVisibleDisplayFrame返回应用程序在窗口中可见显示框架：windowFrame
			getAnchorView().getLocationInWindow(locationInWindow);
			if (lastWindowTop == locationInWindow[1] && windowFrame.equals(lastWindowFrame)) {//锚点视图在窗口Y轴位置没发生变化，且可见显示区域也没变
				// Space from the anchor's bottom edge to the bottom of the visible frame. Example:
				// frame bottom 1000, anchor top 100 and anchor height 80 give 820; with 5 items of
				// 60 px each the expected height is 300, so a 300 px list returns early.
				int availableHeight = windowFrame.bottom - locationInWindow[1] - getAnchorView().getMeasuredHeight();
				int expectedHeight = lastItemCount * itemHeight;
				// the list is still fully shown, or the list is scrollable and expanded as much as possible
				//当listview不受屏幕显示范围影响，或者受显示范围影响且高度延伸到最底部
				if (getListView().getHeight() >= expectedHeight || getListView().getHeight() >= availableHeight) {
					// in this case nothing can happen any more, so there's nothing to do
					//任何东西都不需要做
					return;
				}
			}
		}

		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		super.show();
		
		// Recorded only after super.show(), so the count and positions describe the layout just
		// shown.
		lastItemCount = getListView().getCount();
		
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(lastWindowFrame);
		getAnchorView().getLocationInWindow(locationInWindow);
		lastWindowTop = locationInWindow[1];
	}
	
	public void invalidateItems(){
		// A hidden popup has no rows to redraw.
		if (!isShowing()) return;
		
		ListView list = getListView();
		// Only rows currently attached to the list are counted, so only visible rows are redrawn,
		// and other child types such as footers are skipped.
		final int count = list.getChildCount();
		View listItem = null;
		for (int i = 0; i < count; i++) {
			listItem = list.getChildAt(i);	
			if (listItem instanceof SuggestionItemView){
				listItem.invalidate();
			}
		}
	}
}
