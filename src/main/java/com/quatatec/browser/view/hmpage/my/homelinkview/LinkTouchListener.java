/*
 * Callback for a tap on one link, given its group id and its index in the group.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

public interface LinkTouchListener {
    public void onTouch(int groupId, int index);
}
