/*
 * start must run before the store exists for pause and destroy. It creates the
 * DeskPersistentStore, links it to the tab list and to TabStateSaver, and loads the saved tabs
 * before the start intent is handled. destroy removes the TabStateSaver link and drops the store,
 * after which pause saves nothing.
 */
package com.quatatec.browser.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.DeskPersistentStore;
import com.quatatec.browser.tabs.IntentHandler;
import com.quatatec.browser.tabs.TabHost;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.browser.tabs.TabStateSaver;

/**
 * MainActivity's start, intents, pause and end for the tabs: restores the saved tabs, opens the
 * start intent's url or the home page, and saves the tabs when the activity pauses.
 */
class LifecycleHelper {

    private final MainActivity activity;
    private final IntentHandler intentHandler;
    private DeskPersistentStore store;

    LifecycleHelper(MainActivity activity) {
        this.activity = activity;
        this.intentHandler = new IntentHandler(activity);
    }

    void start(Bundle savedInstanceState) {
        final TabListAdapter desk = activity.getDesk();
        // The TabHost asks the activity for its tab list on every call rather than capturing it
        // once.
        store = new DeskPersistentStore(new TabHost() {
            @Override
            public TabManager getTabManager() {
                return activity.getDesk();
            }
        }, activity);
        desk.setStore(store);
        TabStateSaver.register(store);
        // Restoring first lets the count check below see the restored tabs.
        desk.setNextTabId(store.loadState());
        activity.onNewIntent(activity.getIntent());
        // A new window opens only when neither the restored state nor the intent left any tab.
        if (desk.getCount() == 0) {
            activity.getBrowserController().openNewWindow();
        }
        // Set only after the tabs are in place.
        activity.backPressEnabled = true;
    }

    void handleIntent(Intent intent) {
        intentHandler.onNewIntent(intent);
    }

    void pause() {
        if (store != null) {
            store.saveAllTabs();
        }
    }

    void resume() {
        BrowserTab tab = activity.getCurrentPage();
        if (tab != null) {
            tab.setSuspended(false);
        }
    }

    void destroy() {
        TabStateSaver.register(null);
        if (store != null) {
            store.destroy();
            store = null;
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
