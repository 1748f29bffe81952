/*
 * Serializable entry for an app that can be added; added records whether the user already chose
 * it.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import java.io.Serializable;

public class AddCellItemInfo implements Serializable {
    public String itemId;
    public String itemTitle;
    public String itemDesc;
    public String itemUrl;
    public String itemIcon;
    public boolean added;
}
