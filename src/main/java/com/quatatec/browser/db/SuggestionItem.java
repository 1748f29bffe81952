/*
 * Holds one suggestion: its source type, relevance, level, url, title, display url and bookmark
 * flag, all fixed at construction. A query string starts empty and can be set later. Equality
 * compares type, url and bookmark flag, while the hash uses type and url only, so equal items
 * always hash alike.
 */
package com.quatatec.browser.db;

public class SuggestionItem {

    private final String title;
    private final String url;
    private final String displayUrl;

    public enum SuggestionType {
        VOICE_SUGGEST(-100),
        URL_WHAT_YOU_TYPED(0),
        HISTORY_URL(1),
        HISTORY_TITLE(2),
        HISTORY_BODY(3),
        HISTORY_KEYWORD(4),
        NAVSUGGEST(5),
        SEARCH_WHAT_YOU_TYPED(6),
        SEARCH_HISTORY(7),
        SEARCH_SUGGEST(8),
        SEARCH_OTHER_ENGINE(9),
        OPEN_HISTORY_PAGE(10);

        /**
         * Number given with each type; hashCode multiplies it by 37.
         */
        private final int value;

        SuggestionType(int priority) {
            this.value = priority;
        }

    }

    ;

    private final SuggestionType source;
    private final int priority;
    private final int relevance;
    private final boolean bookmarked;
    private String query = "";

    public SuggestionItem(SuggestionType prior, int relevance, int level,
                          String url, String title, String display, boolean saved) {
        this.source = prior;
        this.relevance = relevance;
        this.priority = level;
        this.url = url;
        this.title = title;
        this.displayUrl = display;
        this.bookmarked = saved;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String search) {
        this.query = search;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SuggestionItem)) {
            return false;
        }

        final SuggestionItem sug = (SuggestionItem) obj;
        // Calls url.equals, so this item's url must not be null.
        return source == sug.source && url.equals(sug.url)
                && bookmarked == sug.bookmarked;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the level given to the constructor; items built by querySuggestions give 1.
     */
    public int getRelevance() {
        return priority;
    }

    public SuggestionType getType() {
        return source;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    @Override
    public int hashCode() {
        // E.g. a HISTORY_URL item (value 1) gives 37 plus the url's hash.
        return source.value * 37 + url.hashCode();
    }

    @Override
    public String toString() {
        return source + " relevance=" + relevance
                + " \"" + url + "\" -> " + displayUrl;
    }

    /**
     * Normalizes both display urls without adding a scheme, so "HTTP:x" and " http:x " match. A
     * null display url on this item throws; a null on the other item gives false.
     */
    public boolean matchesDisplay(SuggestionItem other) {
        return UrlUtils.normalizeUrl(this.getDisplayUrl(), false)
                .equals(UrlUtils.normalizeUrl(other.getDisplayUrl(), false));
    }
}
