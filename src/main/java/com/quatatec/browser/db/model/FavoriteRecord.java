/*
 * Plain holder for one bookmark's fields and icon, plus a checked flag for selection. It has no
 * logic of its own.
 */
package com.quatatec.browser.db.model;

import android.graphics.Bitmap;

/**
 * FavoriteRecord
 * <p>收藏</p>
 */
public class FavoriteRecord {

    public long id;
    public String title;
    public String url;
    public String note;
    public String folder;
    public Bitmap icon;
    public int visits;
    public long visitTime;
    public long addedTime;
    public long modifiedTime;

    // Is selected
    public boolean checked;
}
