package com.quatatec.browser.tabs;

import android.os.Bundle;

/**
 * Saves all tabs through the registered store when the activity saves its state.
 */
public class TabStateSaver {

    /**
     * Static: the store registered last stays in use until register is called again.
     */
    private static DeskPersistentStore store;

    public static void register(DeskPersistentStore persistentStore) {
        store = persistentStore;
    }

    public static void save(Bundle outState) {
        if (store != null) {
            store.saveAllTabs();
        }
    }
}
