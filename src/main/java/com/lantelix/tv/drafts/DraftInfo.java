/*
 * Serializable record of a file's path, name and extension, kept in plain fields with unchecked
 * getters and setters, so each value is stored exactly as given, null included.
 */
package com.lantelix.tv.drafts;

import java.io.Serializable;

public class DraftInfo implements Serializable {
    String path, name, extension;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
