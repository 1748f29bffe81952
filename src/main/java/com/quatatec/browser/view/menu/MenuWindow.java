/*
 * Shows a list of plain words in a focusable white pop-up 200dp wide, at a point given relative to
 * an anchor view. One MenuListView is made and reused: each showAtAnchor gives it a new adapter
 * for the words. Taps reach whatever pick listener the caller set through getListView().
 */
package com.quatatec.browser.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

/**
 * A pop-up list of words shown where the user pressed on an anchor view.
 */
public class MenuWindow {
    private final Context context;
    private final PopupWindow popup;
    private final MenuListView listView;

    public MenuWindow(Context context) {
        this.context = context;
        listView = new MenuListView(context);
        popup = new PopupWindow(listView, (int) (200 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    /**
     * x and y are relative to the anchor.
     */
    public void showAtAnchor(View anchor, int x, int y, String[] items) {
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        int[] location = new int[2];
        // Converts the anchor-relative point to screen coordinates. For example, an anchor at
        // (100, 300) with x 20 and y 40 places the pop-up at (120, 340).
        anchor.getLocationOnScreen(location);
        // TOP | START gravity makes the offsets count from the top-left of the window.
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + x, location[1] + y);
    }

    public MenuListView getListView() {
        return listView;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
