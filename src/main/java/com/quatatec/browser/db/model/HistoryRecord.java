/*
 * Plain holder for one history item: an id, a name and a timestamp.
 */
package com.quatatec.browser.db.model;

public class HistoryRecord {

    public long id;
    public String name;
    public long timestamp;
}
