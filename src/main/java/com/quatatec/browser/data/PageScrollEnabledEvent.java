/*
 * Carries one boolean, fixed by the constructor and read through isEnabled.
 */
package com.quatatec.browser.data;

public class PageScrollEnabledEvent {

    private boolean enabled;

    public PageScrollEnabledEvent(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
