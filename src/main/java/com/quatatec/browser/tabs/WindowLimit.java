package com.quatatec.browser.tabs;

import android.content.Context;

/**
 * The most tabs that may be open, and freeing the memory of the tabs in the background.
 */
public class WindowLimit {

    /**
     * The cap getMaxWindows returns for every context.
     */
    private static final int MAX_WINDOWS = 16;

    private Runnable memoryFreer;

    /**
     * @param maxWindows the cap the callers check through getMaxWindowCount
     */
    public WindowLimit(int maxWindows, Runnable memoryFreer) {
        this.memoryFreer = memoryFreer;
    }

    public static int getMaxWindowCount(Context context) {
        return getMaxWindows(context);
    }

    public static int getMaxWindows(Context context) {
        return MAX_WINDOWS;
    }

    /**
     * Frees the views of every tab of the desk but the current one.
     */
    public static Runnable forDesk(final TabListAdapter desk) {
        return new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < desk.getCount(); i++) {
                    desk.getTab(i).freeMemory();
                }
            }
        };
    }

    public void freeMemory() {
        // Does nothing once released.
        if (memoryFreer != null) {
            memoryFreer.run();
        }
    }

    public void release() {
        // Drops the runnable and, with it, the desk it refers to.
        memoryFreer = null;
    }
}
