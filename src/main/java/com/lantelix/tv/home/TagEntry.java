/*
 * Serializable pair of strings; the fields are public, so the setters are not the only way to
 * change them.
 */
package com.lantelix.tv.home;

import java.io.Serializable;

public class TagEntry implements Serializable {

    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
