/*
 * Callbacks for a tap, a long press, or a tap on an item's sub-view, each given the adapter
 * position.
 */
package com.quatatec.browser.view.hmpage.my.homelinkview;

public interface OnItemClickListener {

    public void onItemClick(int position);

    public void onItemLongClick(int position);

    public void onItemSubViewClick(int position);
}
