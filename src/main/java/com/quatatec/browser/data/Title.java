package com.quatatec.browser.data;

/**
 * Holds a string fixed at construction, which may be null.
 */
public class Title {

    private String title;

    public Title(String value) {
        this.title = value;
    }

    public String getTitle() {
        return title;
    }
}
