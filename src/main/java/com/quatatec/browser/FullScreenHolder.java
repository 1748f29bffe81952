package com.quatatec.browser;

import com.quatatec.browser.view.fullscreen.FullScreenManager;

/**
 * Holds the activity's FullScreenManager for code that has no reference to the activity.
 */
public class FullScreenHolder {
    /**
     * Static, so it outlives the activity until clear() is called.
     */
    private static FullScreenManager manager;

    public static void set(FullScreenManager fullScreenManager) {
        manager = fullScreenManager;
    }

    public static void clear() {
        manager = null;
    }

    /**
     * Null before set() and after clear().
     */
    public static FullScreenManager get() {
        return manager;
    }
}
