/*
 * Decides where a new tab goes in the list and maintains the opener ids that group long-press tabs
 * after the tab they came from. Link and long-press sources replace the requested position with a
 * computed one, and other sources keep it. Every source except long-press then clears all opener
 * ids. A run of long-press tabs therefore keeps grouping only until a tab is opened some other
 * way.
 */
package com.quatatec.browser.tabs;

/**
 * 标签位置计算器
 */

class TabPositionCalculator {


    private TabListAdapter tabModel;

    TabPositionCalculator(TabListAdapter tabModel){

        this.tabModel = tabModel;

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Scans from the end down to startIndex and returns the highest index whose opener matches, or
     * -1.
     */
    private int findLastIndexWithOpener(int openerId, int startIndex) {

        for (int j = tabModel.getCount() - 1; j >= startIndex; j--) {
            if (tabModel.getTab(j).getOpenerId() == openerId) {
                return j;
            }
        }

        return -1;
    }


    private static boolean isFromLinkOrLongPress(TabManager.LoadSource loadSource) {
        return loadSource == TabManager.LoadSource.FROM_LINK || loadSource == TabManager.LoadSource.FROM_LONGPRESS;
    }



    /**
     * The index is computed before the opener ids are cleared, so a long-press open still sees the
     * existing group.
     */
    int computeTabPosition(TabManager.LoadSource source,int position, BrowserTab tab) {

        if (isFromLinkOrLongPress(source)) {

            position = computeNewTabIndex(source,tab);

        }

        // Every source except long-press clears all opener ids.
        if (isNotFromLongPress(source)) {

            resetOpenerIds();

        }

        return position;

    }

    /**
     * Example: the current tab is at 2 and the tabs at 3 and 4 were long-pressed from it. A
     * long-press then gives 5, a link gives 3, and with no current tab the result is 0.
     */
    private int computeNewTabIndex(TabManager.LoadSource source,  BrowserTab tab) {

        int index =  -1;
        BrowserTab current = tabModel.getCurrentTab();
        if(current!=null){
            int currentId = current.getTabId();
            index = tabModel.indexOfTabId(currentId);
            if (isNotFromLongPress(source)) {
                index+=1;
            } else {
                // Long-press opens after the last tab opened from the current one, so
                // consecutive long-press tabs stay in order; with no match it goes after the
                // current tab.
                int lastIndex = findLastIndexWithOpener(currentId, index);
                index = (lastIndex == -1 ? index + 1 : lastIndex + 1);
            }
        }else{
            index = 0;
        }

        return index;
    }

    /**
     * Sets every tab's opener id to -1, so findLastIndexWithOpener finds no match afterwards.
     */
    private void resetOpenerIds() {
        int count = tabModel.getCount();
        for (int j = 0; j < count; j++) {
            tabModel.getTab(j).setOpenerId(-1);
        }
    }



    boolean isNotFromLongPress(TabManager.LoadSource source) {
        return source != TabManager.LoadSource.FROM_LONGPRESS;
    }
}
