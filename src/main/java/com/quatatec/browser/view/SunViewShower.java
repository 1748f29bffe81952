/*
 * Keeps the adapter's top view as this layout's only child, refreshing it when an adapter is set
 * and when one of four desk event types arrives on the main thread. The view stays subscribed to
 * the default EventBus from the first non-null adapter until setAdapter(null). After each swap,
 * the fullscreen manager (if set) is told to refresh for the tab now shown.
 */
package com.quatatec.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatatec.browser.data.DeskEvent;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.view.fullscreen.FullScreenManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the view of the adapter's current tab, swapped in whenever the tab list or the current tab
 * changes; the fullscreen bars then follow the new tab.
 */
public class SunViewShower extends FrameLayout {
    private TabListAdapter adapter;
    private FullScreenManager fullscreenHandler;

    public SunViewShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TabListAdapter adapter) {
        // Registering only on the change from null to an adapter, and unregistering only on the
        // reverse, avoids a second register when one adapter replaces another.
        if (this.adapter == null && adapter != null) {
            EventBus.getDefault().register(this);
        } else if (this.adapter != null && adapter == null) {
            EventBus.getDefault().unregister(this);
        }
        this.adapter = adapter;
        showCurrentTab();
    }

    public void setFullscreenHandler(FullScreenManager handler) {
        this.fullscreenHandler = handler;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtDesk(DeskEvent query) {
        switch (query.getType()) {
            case 2:
            case 3:
            case 12:
            case 63:
                showCurrentTab();
                break;
        }
    }

    private void showCurrentTab() {
        View top = adapter != null ? adapter.getTopView() : null;
        // When this exact view is already the only child, both the re-add and the fullscreen
        // refresh are skipped.
        if (getChildCount() == 1 && getChildAt(0) == top) {
            return;
        }
        removeAllViews();
        if (top != null) {
            // A view can have only one parent, so the tab view is detached from its old parent
            // before it is added here.
            if (top.getParent() != null) {
                ((ViewGroup) top.getParent()).removeView(top);
            }
            addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (fullscreenHandler != null) {
            fullscreenHandler.refreshForTab();
        }
    }
}
