package com.dordavia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue category (effects, captions, templates…): its id, which is also its code and the
 * key its items are loaded by ("0" is the "none" entry), its name, its two icons (URLs, or
 * drawable ids as text) and the items loaded for it.
 */
public class ISortApi {

    private String id;
    private String name;
    private String normalIcon;
    private String selectedIcon;
    private final List<Object> items = new ArrayList<>();

    public ISortApi() {
    }

    public ISortApi(String id, String normalIcon, String selectedIcon) {
        this.id = id;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return id;
    }

    public String getSortKey() {
        return id;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(String normalIcon) {
        this.normalIcon = normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * The category's items as last loaded; replaces the ones before.
     */
    public void attachItems(List<?> loaded) {
        items.clear();
        if (loaded != null) {
            items.addAll(loaded);
        }
    }

    public List<Object> getItems() {
        return items;
    }
}
