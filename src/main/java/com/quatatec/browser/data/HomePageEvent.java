/*
 * Holds one mutable int value with a plain getter and setter.
 */
package com.quatatec.browser.data;

public class HomePageEvent {

    private int value;

    public void setValue(int result) {
        this.value = result;
    }

    public int getValue() {
        return value;
    }
}
