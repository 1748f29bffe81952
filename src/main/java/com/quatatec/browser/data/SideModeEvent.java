/*
 * Carries one visible flag, fixed by the constructor and read through isVisible.
 */
package com.quatatec.browser.data;

public class SideModeEvent {

    private boolean visible;

    public SideModeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
