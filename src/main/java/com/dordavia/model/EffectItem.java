package com.dordavia.model;

import org.json.JSONObject;

/**
 * An effect of the effects catalogue: its id, title, category, the URL of its package and its
 * icon (a URL, or a drawable id as text for the built-in ones).
 */
public class EffectItem {

    private String id;
    private final String title;
    private final String url;
    private final String icon;
    private final String category;
    private int duration;
    private long updateTime;

    public EffectItem(String title, String url, String icon, int duration, String category) {
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.duration = duration;
        this.category = category;
    }

    /**
     * An item of the catalogue's JSON: id, name, file (package URL), cover (icon), timestamp.
     */
    public static EffectItem fromJson(JSONObject json, String category) {
        EffectItem item = new EffectItem(json.optString("name"), json.optString("file", null),
                json.optString("cover"), 0, category);
        item.id = json.optString("id");
        item.updateTime = json.optLong("timestamp");
        return item;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public int getDuration() {
        return duration;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
