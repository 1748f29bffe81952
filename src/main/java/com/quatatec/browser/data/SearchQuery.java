package com.quatatec.browser.data;

/**
 * Query settings whose setters return this so calls can be chained. The result cap is fixed at
 * construction and has no setter.
 */
public class SearchQuery {

    private String keyword;
    private int offset;
    private boolean exact;
    private int maxResults;

    public SearchQuery(int max) {
        maxResults = max;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public SearchQuery setKeyword(String criteria) {
        keyword = criteria;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public SearchQuery setOffset(int entryCode) {
        offset = entryCode;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public SearchQuery setExact(boolean wholeWord) {
        exact = wholeWord;
        return this;
    }

    public boolean isExact() {
        return exact;
    }
}
