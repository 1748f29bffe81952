/*
 * Plain holder for a page's url parts, text metadata, images and visit counters, plus fields such
 * as parentId, depth, isFolder and position. It has no methods. Fields keep Java defaults except
 * isFolder, position, fixed, level and state, which are set explicitly.
 */
package com.quatatec.browser.db.model;

import android.graphics.Bitmap;

public class PageRecord {


    public String url;
    public String scheme;
    public String host;
    public String path;

    public String title;
    public String subtitle;
    public String description;
    public String keywords;

    public String mimeType;
    public String encoding;
    public String domain;


    public long id;
    public Bitmap preview;
    public Bitmap thumbnail;
    public long lastVisit;
    public long parentId;
    public long expireTime;
    public int viewCount;
    public int depth;

    public Bitmap icon;
    public boolean isFolder = false;
    public int position = 0;
    public boolean fixed = false;

    /**
     * Defaults differ on purpose: level starts at 1, position and state at 0.
     */
    public int level = 1;
    public int priority;

    public int state = 0;
}
