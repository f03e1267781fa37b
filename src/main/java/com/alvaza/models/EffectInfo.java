/*
 * Describes one effect: a time effect when effectType is not NONE, otherwise a filter picked by
 * id, over a range whose end never falls before its start. getKey lets callers group effects of
 * one kind, and getApplyRange tells a whole-video effect from a ranged one.
 */
package com.alvaza.models;

/**
 * A user-placed special effect (a filter or a time effect) over [start, end) seconds.
 */
public class EffectInfo {
    private EffectType effectType = EffectType.NONE;
    private int filterId;
    private float startTime;
    private float endTime;
    private Object tag;

    public EffectInfo() {
    }

    public EffectInfo(int filterId) {
        this.filterId = filterId;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(EffectType type) {
        // Null falls back to NONE, so the type is never null and hashCode can call hashCode on it.
        effectType = type == null ? EffectType.NONE : type;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * Effects of one kind share a key: time effects by type, filters by id.
     */
    public int getKey() {
        // Time effects get negative keys from their ordinal: SLOW (1) gives -2, REPEAT -3, REVERSE
        // -4; a filter keeps its id, so the two kinds don't meet while filter ids are not
        // negative.
        return effectType != EffectType.NONE ? -1 - effectType.ordinal() : filterId;
    }

    /**
     * 0 for the whole video, 1 for a time range.
     */
    public int getApplyRange() {
        // The default 0..0 and any empty range such as 5..5 give 0; 2..4 gives 1.
        return endTime > startTime ? 1 : 0;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setTimelineRange(float start, float end) {
        // Clamped in order: (-1, 3) gives 0..3, and (4, 2) gives 4..4, which getApplyRange then
        // reads as the whole video.
        startTime = Math.max(0, start);
        endTime = Math.max(startTime, end);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EffectInfo)) {
            return false;
        }
        EffectInfo other = (EffectInfo) o;
        // The tag is left out, so two infos differing only in tag are equal; hashCode uses the
        // same four fields.
        return effectType == other.effectType && filterId == other.filterId
                && Float.compare(startTime, other.startTime) == 0 && Float.compare(endTime, other.endTime) == 0;
    }

    @Override
    public int hashCode() {
        int result = effectType.hashCode();
        result = 31 * result + filterId;
        result = 31 * result + Float.floatToIntBits(startTime);
        result = 31 * result + Float.floatToIntBits(endTime);
        return result;
    }
}
