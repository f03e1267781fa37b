package com.dordavia.model;

import org.json.JSONObject;

/**
 * An effect of the effects catalogue: its id, title, category, the URL of its package and its
 * icon (a URL, or a drawable id as text for the built-in ones). Once its package is on the device
 * (path: the unzipped folder) and registered with the engine, it has the engine's filter id and
 * the colour of its strips on the timeline.
 */
public class EffectItem extends FilterItem {

    private String id;
    private final String url;
    private final String category;
    private float duration;
    private long updateTime;
    private int filterId = -1;
    private int color;

    public EffectItem(String title, String url, String icon, int duration, String category) {
        super(title, icon, 0);
        this.url = url;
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

    /** The catalogue id, which the effect registry keys on. */
    public String getKey() {
        return id;
    }

    public String getTitle() {
        return getName();
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    /** The kind of effect is its category's ("定格" freeze frames, the time effects…). */
    public String getType() {
        return category;
    }

    public String getEffectType() {
        return category;
    }

    /** Seconds; 0 when the package sets none. */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** The unzipped package on the device (the same as {@link #getPath()}). */
    public String getLocalPath() {
        return getPath();
    }

    public void setLocalPath(String localPath) {
        setPath(localPath);
    }

    /** The engine's id of the registered package, -1 (no filter) before it is registered. */
    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
