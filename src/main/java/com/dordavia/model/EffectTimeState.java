package com.dordavia.model;

import android.content.Context;

import com.alvaza.models.EffectType;

/**
 * The one time effect (slow, repeat, reverse) of the effects panel and its range in seconds;
 * NONE when there is none.
 */
public class EffectTimeState {

    private EffectType type = EffectType.NONE;
    private float start;
    private float end;

    public EffectTimeState(Context context) {
    }

    public EffectType getType() {
        return type;
    }

    public void setType(EffectType type) {
        this.type = type;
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

    public float getDuration() {
        return end - start;
    }
}
