/*
 * Receives new-desk, delete, select-by-id and outside-touch events from the tab popup.
 */
package com.quatatec.browser.view.tab.impl;

public interface TabBarListener {
    void onNewDesk();

    void onDeskDeleted(int id);

    void onOutsideTouch();

    void onDeskSelected(int id);
}
