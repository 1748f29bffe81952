package com.quatatec.browser.view.hmpage.my.addhomecell;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to GetGroupItemList: a status code and message, the catalogue version and
 * its groups of addable entries.
 */
public class AddGroupCellInfo implements Serializable {
    /**
     * Only 200 counts as success; HomePageAddActivity treats any other code as a failure.
     */
    public int code;
    public String info;
    public int version;
    public List<AddGroupCellItemInfo> data;
}
