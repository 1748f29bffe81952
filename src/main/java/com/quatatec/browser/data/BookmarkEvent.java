/*
 * Event carrying an int type and a folder id. Its setters return the same object, so a caller can
 * build the event in one chained expression.
 */
package com.quatatec.browser.data;

public class BookmarkEvent {

    private int type;
    /**
     * The folderId starts at 1, not 0, until setFolderId is called.
     */
    private long folderId = 1;

    public int getType() {
        return type;
    }

    public BookmarkEvent setType(int type) {
        this.type = type;
        return this;
    }

    public BookmarkEvent setFolderId(long folderId) {
        this.folderId = folderId;
        return this;
    }

    public long getFolderId() {
        return folderId;
    }
}
