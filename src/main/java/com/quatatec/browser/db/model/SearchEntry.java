/*
 * Holds a title and url pair for one search entry, with no logic.
 */
package com.quatatec.browser.db.model;

/**
 * SearchEntry
 * <p>查询项</p>
 */
public class SearchEntry {

    public String title;
    public String url;
}
