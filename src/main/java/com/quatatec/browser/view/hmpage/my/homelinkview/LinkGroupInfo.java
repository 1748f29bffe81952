/*
 * One link group. groupIconBitmap is transient, so serializers that honour that modifier skip the
 * bitmap.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import android.graphics.Bitmap;

import java.util.List;

public class LinkGroupInfo {
    public int groupId; // 导航组ID
    public String groupName; // 导航组名称
    public String groupDesc; // 导航组描述
    public String groupIcon; // 导航组图标
    public transient Bitmap groupIconBitmap;//导航组图标bitmap
    public String groupBASE64;
    public List<LinkItemInfo> groupData; // 导航组内所有导航链接信息
}
