package com.quatatec.browser.tabs;

import com.quatatec.eg.client.SunView;

/**
 * Pauses the shown page and its timers while the activity is in the background.
 */
public class ViewLifeCycleController {

    private static final ViewLifeCycleController instance = new ViewLifeCycleController();

    public static ViewLifeCycleController getInstance() {
        return instance;
    }

    public void onWebViewShown(SunView view) {
        // Null and destroyed views are skipped, so neither call reaches a destroyed view.
        if (view != null && !view.isDestroyed()) {
            view.onResume();
            view.resumeTimers();
        }
    }

    public void onWebViewHidden(SunView view) {
        if (view != null && !view.isDestroyed()) {
            view.onPause();
            view.pauseTimers();
        }
    }
}
