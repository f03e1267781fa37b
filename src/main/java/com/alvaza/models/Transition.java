package com.alvaza.models;

/**
 * How a scene passes into the next one, over duration seconds.
 */
public class Transition {
    private final TransitionType type;
    private float duration;
    private String title;
    private Object tag;
    /** The file a downloaded (shader) transition is made of, null for the built-in ones. */
    private String path;

    public Transition(TransitionType type) {
        this.type = type == null ? TransitionType.TRANSITION_NULL : type;
    }

    public Transition(TransitionType type, String path) {
        this(type);
        this.path = path;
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
        Transition copy = new Transition(type, path);
        copy.duration = duration;
        copy.title = title;
        copy.tag = tag;
        return copy;
    }
}
