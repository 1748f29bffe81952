/*
 * Four page-control modes: none, floating buttons, keys, or both. The helpers test whether any
 * control, the floating part or the key part is on.
 */
package com.quatatec.browser.view.scroller;

public enum PageControlMode {
    PAGE_NONE,
    PAGE_FLOAT,
    PAGE_KEY,
    PAGE_FLOAT_AND_KEY,
    ;

    public boolean isEnabled() {
        return this != PAGE_NONE;
    }
    
    public boolean hasFloat() {
        return PAGE_FLOAT == this || PAGE_FLOAT_AND_KEY == this;
    }

    public boolean hasKey() {
        return PAGE_KEY == this || PAGE_FLOAT_AND_KEY == this;
    }
}
