/*
 * Receives cell additions and removals; HomePageController implements it and forwards both to its
 * cell grid.
 */
package com.quatatec.browser.view.hmpage.my;

import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;

public interface CellChangeListener {
    void addCell(CellItemInfo cellItemInfo);
    void deleteCell(CellItemInfo cellItemInfo);
}
