/*
 * Holds one boolean, set once by the constructor, with no accessor.
 */
package com.quatatec.browser.data;

public class SwitchState {

    private boolean on;

    public SwitchState(boolean isOn) {
        this.on = isOn;
    }

}
