package com.rentedex.push.entity;

import java.util.Map;

/** A pushed message: its title, text and the options the app opens it with (messageId, appData, ...). */
public class PushMessageEntity {
    private String title;
    private String description;
    private Map<String, Object> options;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Map<String, Object> getOptions() { return options; }
    @SuppressWarnings("unchecked")
    public void setOptions(Map options) { this.options = options; }
}
