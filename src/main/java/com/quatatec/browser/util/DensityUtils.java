package com.quatatec.browser.util;

import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

/**
 * dp conversion on the system display metrics, and window brightness.
 */
public class DensityUtils {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel for non-negative dp: 3 dp at density
     * 1.5 is 4.5, which gives 5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    /**
     * A level of -1 lets the window follow the system brightness; any other level is out of 255.
     */
    public static void setBrightness(Window window, int level) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Levels scale linearly onto 0..1, so 128 gives about 0.5 and 255 gives full brightness.
        params.screenBrightness = (level == -1)
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : level / 255f;
        window.setAttributes(params);
    }
}
