package com.quatatec.browser.data;

/**
 * Chainable fields whose setters return this. The text has no getter, and no check makes start
 * less than or equal to end.
 */
public class Entry {

    private int rank;
    private String text;
    private String hint;
    private int start;
    private int end;
    private boolean active;

    public int getRank() {
        return rank;
    }

    public Entry setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public Entry setText(String text) {
        this.text = text;
        return this;
    }

    public String getHint() {
        return hint;
    }

    public Entry setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public int getStart() {
        return start;
    }

    public Entry setStart(int start) {
        this.start = start;
        return this;
    }

    public Entry setEnd(int end) {
        this.end = end;
        return this;
    }

    public int getEnd() {
        return end;
    }

    public Entry setActive(boolean ime) {
        this.active = ime;
        return this;
    }

    public boolean isActive() {
        return active;
    }
}
