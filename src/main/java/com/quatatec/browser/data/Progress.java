package com.quatatec.browser.data;

public class Progress {

    private int level;
    /**
     * The timestamp starts at 1, not 0, until setTimestamp is called.
     */
    private long timestamp = 1;

    public int getLevel() {
        return level;
    }

    public Progress setLevel(int level) {
        this.level = level;
        return this;
    }

    public Progress setTimestamp(long startTime) {
        this.timestamp = startTime;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
