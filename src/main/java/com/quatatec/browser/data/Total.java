package com.quatatec.browser.data;

/**
 * Holds an int count fixed at construction, with no bounds check.
 */
public class Total {

    private int count;

    public Total(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
