/*
 * Holds the SunApp instance passed in at construction.
 */
package com.caltanix;

import com.quatatec.browser.app.SunApp;

public class AppHolder {

    private SunApp sunApp;

    public AppHolder(SunApp sunApp) {
        this.sunApp = sunApp;
    }
}
