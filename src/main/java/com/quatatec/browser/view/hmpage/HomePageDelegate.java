/*
 * Connects the home page wrapper to the app-wide HomePageController: building one registers it
 * with the controller, so the controller's url loads come back through it. Swipes, page switches,
 * edit mode and show/hide calls become controller calls, while the remaining overrides just pass
 * to the base defaults.
 */
package com.quatatec.browser.view.hmpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;

import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.quatatec.eg.client.SunView;

public class HomePageDelegate extends HomePageBase {

    private Context context;
    private HomePageController manager;

    HomePageDelegate(Context context) {
        super(context);
        this.context = context;

        // The controller is a singleton, so each new delegate replaces the home page registered
        // before it.
        manager = HomePageController.getInstance();
        manager.setHomePage(this);
    }

    /**
     * Returning true consumes the swipe: while a context menu is shown, while the controller is
     * editing, or when the swipe would move past either end of the two pages.
     */
    @Override
    public boolean onFling(int swipeDirection) {
        // menuShown stays true from the moment getMenuInfo is read until HomePageView resets it on
        // the next ACTION_DOWN.
        if (menuShown) {
            Log.i("", "can't fling");
            return true;
        }

        if (manager.isEditing())
            return true;

        // Example: on page 0 a direction of -1 is consumed, while +1 falls through to false.
        if (manager.getCurrentIndex() == 0 && swipeDirection < 0)
            return true;

        if (manager.getCurrentIndex() == 1 && swipeDirection > 0)
            return true;

        return false;
    }

    @Override
    public boolean hasBackHistory() {
        return super.hasBackHistory();
    }

    @Override
    public void resetMenuShown() {
        super.resetMenuShown();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean onSwitchPage(int zoomDelta) {
        // zoomDelta is ignored: every call toggles between pages 0 and 1 and reports the event as
        // handled.
        manager.switchPage();
        return true;
    }

    @Override
    public SunView getWebView() {

        return super.getWebView();
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return super.getMenuInfo();
    }

    @Override
    protected View getContentView() {
        return manager.getRootView();
    }

    @Override
    public void goBackPage() {

        super.goBackPage();
    }

    @Override
    public void loadUrlInto(View webView, Rect rect, String url) {
        super.loadUrlInto(webView, rect, url);
    }

    @Override
    public void onShown(boolean clear) {
        super.onShown(clear);
        manager.showLinks();
    }

    @Override
    public void onHidden(boolean clear) {
        // The base's empty onHidden is skipped; relayoutAll also clears the controller's
        // linksReady flag.
        manager.relayoutAll();
    }

    @Override
    public void setWebView(SunView sunView) {

        super.setWebView(sunView);
    }

    @Override
    public void setMarginTop(int topMargin) {
        super.setMarginTop(topMargin);
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Only false does anything: both pages are told to resume from edit mode, while true is
        // ignored.
        if (!editMode) {
            manager.resumeCellEdit();
            manager.resumeLinkEdit();
        }
    }

    @Override
    public void setListener(Listener listener) {
        super.setListener(listener);
    }
}
