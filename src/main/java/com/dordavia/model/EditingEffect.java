package com.dordavia.model;

import com.alvaza.models.EffectType;

/**
 * An effect placed on the timeline while the effects panels edit it: the engine's filter id, its
 * range (seconds), the colour and id (nId) of its strip, its name, category (effectType) and the
 * engine's effect type (type, for time effects).
 */
public class EditingEffect {

    private final int filterId;
    private float start;
    private float end;
    private final int color;
    private final int nId;
    private String name;
    private String category;
    private String effectType;
    private EffectType type = EffectType.NONE;

    public EditingEffect(int filterId, float start, float end, int color, int nId) {
        this.filterId = filterId;
        this.start = start;
        this.end = end;
        this.color = color;
        this.nId = nId;
    }

    /** The strip's id (the same as {@link #getNId()}). */
    public int getId() {
        return nId;
    }

    public int getNId() {
        return nId;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getColor() {
        return color;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEffectType() {
        return effectType;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public EffectType getType() {
        return type;
    }

    public void setType(EffectType type) {
        this.type = type;
    }
}
