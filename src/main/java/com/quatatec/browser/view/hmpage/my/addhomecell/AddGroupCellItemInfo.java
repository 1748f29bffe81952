/*
 * Serializable group of addable apps: its descriptive fields plus groupData, the AddCellItemInfo
 * entries it holds.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import java.io.Serializable;
import java.util.List;

public class AddGroupCellItemInfo implements Serializable {
    public String groupId;
    public String groupName;
    public List<AddCellItemInfo> groupData;
    public String groupIcon;
    public String groupDesc;
    public String groupBASE64;
}
