/*
 * Holds one timed effect: its filter id, its effect type, a half-open span and its own copy of the
 * handler arguments. The end is computed once from start plus duration. The EffectInfo constructor
 * and copy both build through the main constructor.
 */
package com.alvaza.models.internal;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;

/**
 * An effect on the timeline: its type, filter id and [start, end) seconds, with the
 * arguments handed to the effect's handler.
 */
public class EffectItem {
    private final Object owner;
    private final int id;
    private final EffectType type;
    private final float start;
    private final float end;
    private final Object[] config;

    public EffectItem(Object owner, int id, EffectType type, float startTime, float duration, Object... args) {
        this.owner = owner;
        this.id = id;
        this.type = type;
        this.start = startTime;
        // The end is stored instead of the duration: start 1.5 with duration 2 gives end 3.5, and
        // copy turns it back into a duration as end - start.
        this.end = startTime + duration;
        // A null varargs array becomes an empty one, so getConfig never returns null. Otherwise
        // the array is cloned, so replacing slots in the caller's array does not reach this item.
        this.config = args == null ? new Object[0] : args.clone();
    }

    public EffectItem(EffectInfo info) {
        // The EffectInfo itself becomes the owner, and its end time is turned into the duration
        // this constructor expects. No arguments follow, so config is empty.
        this(info, info.getFilterId(), info.getEffectType(), info.getStartTime(),
                info.getEndTime() - info.getStartTime());
    }

    public int getId() {
        return id;
    }

    public EffectType getType() {
        return type;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public Object[] getConfig() {
        return config;
    }

    public EffectItem copy() {
        return new EffectItem(owner, id, type, start, end - start, config);
    }
}
