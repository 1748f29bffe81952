/*
 * Carries a type fixed at construction plus a keyword, an offset and an exact flag. The setters
 * return the event itself, so they can be chained straight after new.
 */
package com.quatatec.browser.data;

public class DeskEvent {

    private String keyword;
    private int offset;
    private boolean exact;
    private int type;

    public DeskEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public DeskEvent setKeyword(String criteria) {
        keyword = criteria;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public DeskEvent setOffset(int entryCode) {
        offset = entryCode;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public DeskEvent setExact(boolean wholeWord) {
        exact = wholeWord;
        return this;
    }

    public boolean isExact() {
        return exact;
    }
}
