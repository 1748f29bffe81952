package com.sellevio.util;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a download URL; the path may be changed (escaped) after parsing.
 */
public class ParsedUrl {

    /**
     * The scheme is optional. Group 2 is the host, up to '/', '?', '#' or white space. Group 3 is
     * the path, and group 4 holds the query and fragment.
     */
    private static final Pattern URL = Pattern.compile("(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?([^/?#\\s]+)([^?#]*)(.*)");

    private String path;

    public ParsedUrl(String url) throws MalformedURLException {
        Matcher m = url == null ? null : URL.matcher(url.trim());

        if (m == null || !m.matches()) {
            throw new MalformedURLException("Bad address: " + url);
        }

        path = m.group(3).length() == 0 ? "/" : m.group(3);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
