/*
 * One link entry. It is Serializable, but the transient bitmap is left out, so it is null after
 * Java deserialization.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LinkItemInfo implements Serializable{
    public long itemId;
    public int index; // 导航链接索引
    public String itemTitle; // 导航链接标题
    public String itemUrl; // 导航链接地址
    public String itemIcon; // 导航链接图标
    public String itemBASE64;
    public transient Bitmap itemIconBitmap;
}
