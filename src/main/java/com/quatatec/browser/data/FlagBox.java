package com.quatatec.browser.data;

/**
 * Holds a boolean set once in the constructor; nothing here reads it.
 */
public class FlagBox {

    private boolean flag;

    public FlagBox(boolean value) {
        this.flag = value;
    }

}
