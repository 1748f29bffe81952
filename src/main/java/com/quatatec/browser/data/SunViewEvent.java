/*
 * Event tied to the SunView it came from, with a type code and optional name, url and progress
 * added by chained setters. Fields left unset keep Java defaults: null for name and url, 0 for
 * type and progress.
 */
package com.quatatec.browser.data;

import com.quatatec.eg.client.SunView;

/**
 * Wraps a SunView source fixed at construction, plus chainable settings for type, name, url
 * and progress.
 */
public class SunViewEvent {

    /**
     * Set only by the constructor, so an event cannot be moved to another source.
     */
    private SunView source;
    private int type;
    private String name;
    private String url;
    private int progress;

    public SunViewEvent(SunView source) {
        this.source = source;
    }

    public SunView getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public SunViewEvent setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public SunViewEvent setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public SunViewEvent setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public SunViewEvent setProgress(int progress) {
        this.progress = progress;
        return this;
    }
}
