/*
 * Event carrying one path, set at construction and read back through getPath.
 */
package com.quatatec.browser.data;

public class CaptureSavedEvent {

    private String path;

    public CaptureSavedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
