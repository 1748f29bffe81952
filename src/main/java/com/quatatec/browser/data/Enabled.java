package com.quatatec.browser.data;

/**
 * Holds a boolean fixed at construction; it has no setter.
 */
public class Enabled {

    private boolean enabled;

    public Enabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
