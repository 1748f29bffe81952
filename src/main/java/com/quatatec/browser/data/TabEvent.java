/*
 * Event describing a tab by type, id, active flag, hint, progress and text, built with chained
 * setters. Unset fields keep Java defaults: 0 for type, progress and tabId, false for active, null
 * for hint and text.
 */
package com.quatatec.browser.data;

/**
 * Chainable fields whose setters return this. The text has no getter.
 */
public class TabEvent {

    private int type;
    private String text;
    private String hint;
    private int progress;
    private int tabId;
    private boolean active;

    public int getType() {
        return type;
    }

    public TabEvent setType(int type) {
        this.type = type;
        return this;
    }

    public TabEvent setText(String text) {
        this.text = text;
        return this;
    }

    public String getHint() {
        return hint;
    }

    public TabEvent setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public TabEvent setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public TabEvent setTabId(int tabId) {
        this.tabId = tabId;
        return this;
    }

    public int getTabId() {
        return tabId;
    }

    public TabEvent setActive(boolean ime) {
        this.active = ime;
        return this;
    }

    public boolean isActive() {
        return active;
    }
}
