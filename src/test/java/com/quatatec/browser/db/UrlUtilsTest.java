package com.quatatec.browser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void normalizeAddsSchemeOnlyWhereMissing() {
        assertEquals("http://www.example.com", UrlUtils.normalize(" www.example.com "));
        assertEquals("http://localhost:8080/a", UrlUtils.normalize("localhost:8080/a"));
        assertEquals("https://example.com/A", UrlUtils.normalize("HTTPS://example.com/A"));
        assertEquals("javascript:void(0)", UrlUtils.normalize("javascript:void(0)"));
        assertEquals("", UrlUtils.normalize(null));
        // With false as its second argument normalizeUrl adds no scheme at all, and the
        // one-argument form returns null for null where normalize returns the empty string.
        assertEquals("example.com", UrlUtils.normalizeUrl("example.com", false));
        assertNull(UrlUtils.normalizeUrl(null));
    }

    @Test
    public void formatUrlStripsSchemeAndTrailingSlash() {
        assertEquals("www.example.com", UrlUtils.formatUrl("https://www.example.com/"));
        assertEquals("example.com/a/b", UrlUtils.formatUrl("http://example.com/a/b"));
        assertEquals("about:blank", UrlUtils.formatUrl("about:blank"));
    }
}
