package com.quatatec.browser.data;

/**
 * Holds a visibility flag fixed at construction; it has no setter.
 */
public class Visible {

    private boolean visible;

    public Visible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
