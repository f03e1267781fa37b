package com.alvaza.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The key frames of one animation, in time order.
 */
public class AnimationGroup {
    private final List<AnimationObject> list;

    public AnimationGroup(List<AnimationObject> list) {
        this.list = new ArrayList<>(list);
    }

    public List<AnimationObject> getAnimationObjectList() {
        return list;
    }

    /**
     * An animation needs two key frames at least.
     */
    public boolean isValid() {
        return list.size() >= 2;
    }
}
