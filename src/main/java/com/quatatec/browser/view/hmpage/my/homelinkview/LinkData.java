/*
 * Holds a data version and the list of link groups that HomePageLinkView shows.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

import java.util.List;

public class LinkData {
    public int version; // 数据版本
    public List<LinkGroupInfo> data; // 导航数据
}
