/*
 * Plain data for one home-page shortcut cell, shared by the adapter and the view.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.graphics.Bitmap;

public class CellItemInfo {
    public String title;
    public String url;
    public transient Bitmap img;
    public String iconPath;
    public long   id;
    public int    index;
    public String cellId;
}
