/*
 * Wraps one boolean, set once by the constructor.
 */
package com.quatatec.browser.data;

public class FullScreenButtonEvent {

    private boolean flag;

    public FullScreenButtonEvent(boolean value) {
        this.flag = value;
    }

}
