package com.quatatec.browser.data;

import com.quatatec.eg.client.SunView;

/**
 * Wraps a SunView source fixed at construction, plus chainable settings for priority, name, url
 * and position.
 */
public class Item {

    private SunView source;
    private int priority;
    private String name;
    private String url;
    private int position;

    public Item(SunView source) {
        this.source = source;
    }

    public SunView getSource() {
        return source;
    }

    public int getPriority() {
        return priority;
    }

    public Item setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getName() {
        return name;
    }

    public Item setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Item setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public Item setPosition(int position) {
        this.position = position;
        return this;
    }
}
