package com.alvaza.models;

/**
 * How a scene passes into the next one, over duration seconds.
 */
public class Transition {
    private final TransitionType type;
    private float duration;
    private String title;
    private Object tag;

    public Transition(TransitionType type) {
        this.type = type == null ? TransitionType.TRANSITION_NULL : type;
    }

    public TransitionType getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Transition clone() {
        Transition copy = new Transition(type);
        copy.duration = duration;
        copy.title = title;
        copy.tag = tag;
        return copy;
    }
}
