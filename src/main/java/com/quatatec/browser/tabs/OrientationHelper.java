package com.quatatec.browser.tabs;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Surface;

import com.quatatec.browser.activity.setting.ScreenOrientationMode;

/**
 * Reads the screen's current orientation and applies a rotation lock.
 */
public class OrientationHelper {

    /**
     * The fixed orientation the screen shows now, told apart by the display's rotation.
     */
    public static ScreenOrientationMode getCurrentOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // The configuration tells landscape from portrait; the rotation tells normal from reverse.
        // E.g. landscape at ROTATION_270 gives REVERSE_LANDSCAPE, and portrait at ROTATION_0 gives
        // PORTRAIT.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
                    ? ScreenOrientationMode.REVERSE_LANDSCAPE : ScreenOrientationMode.LANDSCAPE;
        }
        return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                ? ScreenOrientationMode.REVERSE_PORTRAIT : ScreenOrientationMode.PORTRAIT;
    }

    public static void applyOrientation(Activity activity, ScreenOrientationMode mode) {
        // Holds the screen in this mode until another mode is applied.
        activity.setRequestedOrientation(mode.orientation);
    }
}
