package com.lantelix.tv.videoEditor.config;

import java.io.Serializable;

/**
 * A configuration entry with a name, type, priority, url and enabled flag. Because it implements
 * Serializable, every field type must stay serializable. Unset fields default to null, 0 and
 * false.
 */
public class ConfigItem implements Serializable {


    String name;
    String type;
    int priority;
    String url;

    boolean enabled;

    public int getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the field {@code name}.
     *
     * @param name the new value of the field.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the field {@code type}.
     *
     * @param type the new value of the field.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the field {@code priority}.
     *
     * @param priority the new value of the field.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Sets the field {@code url}.
     *
     * @param url the new value of the field.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the field {@code enabled}.
     *
     * @param enabled the new value of the field.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
