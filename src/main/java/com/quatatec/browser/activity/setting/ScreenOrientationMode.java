package com.quatatec.browser.activity.setting;

import android.content.pm.ActivityInfo;

/**
 * Rotation lock: AS_SYSTEM follows the system, the others hold the screen in one orientation.
 */
public enum ScreenOrientationMode {
    /**
     * fromOrdinal maps stored ordinals, so constants may not be reordered, and new ones go at the
     * end.
     */
    AS_SYSTEM(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    REVERSE_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),
    REVERSE_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* value to request.
     */
    public final int orientation;

    ScreenOrientationMode(int orientation) {
        this.orientation = orientation;
    }

    /**
     * A stored ordinal outside the constants gives AS_SYSTEM.
     */
    public static ScreenOrientationMode fromOrdinal(int ordinal) {
        ScreenOrientationMode[] modes = values();
        // For example, -1 or 5 gives AS_SYSTEM.
        return (ordinal >= 0 && ordinal < modes.length) ? modes[ordinal] : AS_SYSTEM;
    }
}
