/*
 * Mutable holder of an int code and a String label. HistoryManager.cacheIcon posts one with code
 * 34 and a url label.
 */
package com.quatatec.browser.data;

public class HomeLinkEvent {
    private int code;
    private String label;

    public void setCode(int type) {
        this.code = type;
    }

    public int getCode() {
        return code;
    }

    public void setLabel(String name) {
        label = name;
    }

    public String getLabel() {
        return label;
    }
}
