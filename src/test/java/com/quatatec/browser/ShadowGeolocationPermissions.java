package com.quatatec.browser;

import android.webkit.GeolocationPermissions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric has no WebView provider, so GeolocationPermissions.getInstance()
 * throws there. This one keeps no site permissions.
 */
@Implements(GeolocationPermissions.class)
public class ShadowGeolocationPermissions {
    /**
     * Made once, when the class loads, and shared by every caller in every test.
     */
    private static final GeolocationPermissions NONE = new GeolocationPermissions();

    /**
     * Replaces the static factory, so callers never reach the provider lookup.
     */
    @Implementation
    protected static GeolocationPermissions getInstance() {
        return NONE;
    }
}
