/*
 * Converts dp to whole pixels with the system density, truncating: 10 dp at density 2.75 gives 27.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.content.res.Resources;

public class DisplayManager {
    static float mDp = Resources.getSystem().getDisplayMetrics().density;

    public static int dipToPixel(int dip) {
        return (int) (dip * mDp);
    }
}
