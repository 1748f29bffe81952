package com.quatatec.browser.view.hmpage.my.addhomecell;

/**
 * Called on the main thread by HomeCellManager.loadNewCells with the catalogue, or on failure.
 */
public interface NewCellListListener {
    void onNewCellList(AddGroupCellInfo info);

    /**
     * No detail is passed; the listener only learns that loading failed.
     */
    void onFailed();
}
