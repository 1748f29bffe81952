/*
 * Callback that receives the adapter index of a tapped cell from CellLayer.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

public interface CellTouchListener {
    public void onCellTouch(int position);

}
