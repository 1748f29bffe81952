package com.quatatec.browser.data;

/**
 * Holds an int readMode fixed at construction, with no bounds check.
 */
public class ReadModeEvent {

    private int readMode;

    /**
     * Any int is accepted, including negatives, so range checks fall to whoever reads it.
     */
    public ReadModeEvent(int readMode) {
        this.readMode = readMode;
    }

    public int getReadMode() {
        return readMode;
    }
}
