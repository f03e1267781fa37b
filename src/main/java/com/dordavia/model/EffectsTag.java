package com.dordavia.model;

/**
 * What the editor keeps on an applied effect (EffectInfo.setTag): the catalogue id and name of
 * the effect, its type, the id of its strip on the timeline (nId) and its row in the effect list.
 */
public class EffectsTag {

    private String id;
    private String name;
    private String effectType;
    private int nId;
    private int index;

    public EffectsTag() {
    }

    public EffectsTag(String id, String name, String effectType, int nId) {
        this.id = id;
        this.name = name;
        this.effectType = effectType;
        this.nId = nId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEffectType() {
        return effectType;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public int getNId() {
        return nId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
