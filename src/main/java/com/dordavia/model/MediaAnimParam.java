package com.dordavia.model;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyframes of a clip's own animation, as the canvas panel moves them: each frame's
 * animation object, its angle and the angle it is turned to.
 */
public class MediaAnimParam {

    public interface IFrame {
        AnimationObject getAnimationObject();

        float getAngle();

        float getDstAngle();

        void setDstAngle(float angle);
    }

    private final List<IFrame> list = new ArrayList<>();

    public List<IFrame> getList() {
        return list;
    }
}
