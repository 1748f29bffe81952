/*
 * Shows a Menu's visible items as a list in a pop-up centred on the screen, and hands the tapped
 * entry to the activity. setupPopup must run before showMenu or dismiss, because those use the
 * popup and anchor without a null check. Only isShowing copes with a popup that has not been made
 * yet.
 */
package com.quatatec.browser.view.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quatatec.browser.activity.MainActivity;

/**
 * Shows a Menu (the page's long-press menu) as a pop-up list; a pick goes to
 * MainActivity.dispatchMenuAction.
 */
public class MenuPopupController implements AdapterView.OnItemClickListener {
    private final MainActivity activity;
    private final MenuAdapter adapter;
    private PopupWindow popup;
    private View anchor;

    public MenuPopupController(MainActivity activity, Menu menu) {
        this.activity = activity;
        this.adapter = new MenuAdapter(activity, menu);
    }

    public void setupPopup(Activity context, View anchor) {
        this.anchor = anchor;
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Width is 240dp in pixels, so density 2 gives 480 px. Height wraps the rows, and the last
        // argument makes the pop-up focusable.
        popup = new PopupWindow(list, (int) (240 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touches allowed, a tap outside the list closes the
        // pop-up.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void showMenu() {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pop-up is closed before the action runs.
        dismiss();
        // The entry is looked up by adapter position, which counts only visible items.
        activity.dispatchMenuAction(adapter.getItem(position));
    }
}
