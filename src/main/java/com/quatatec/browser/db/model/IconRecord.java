/*
 * Pairs a page url with its icon bitmap and holds data only.
 */
package com.quatatec.browser.db.model;

import android.graphics.Bitmap;

public class IconRecord {

    public String pageUrl;
    public Bitmap icon;
}
