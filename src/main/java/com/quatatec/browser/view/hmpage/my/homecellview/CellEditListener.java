/*
 * Callback for entering or leaving cell edit mode and deleting a cell.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

public interface CellEditListener {
    public void onCellEdit(boolean edit);
    public void onCellDelete(CellItemInfo item);
}
