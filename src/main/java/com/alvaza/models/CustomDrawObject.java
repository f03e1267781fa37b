package com.alvaza.models;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.aefragment.BuildSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A user-drawn overlay over [from, to) seconds of the video; subclasses paint each frame.
 */
public abstract class CustomDrawObject implements Cloneable {
    private final float timelineFrom;
    private final float timelineTo;
    private CanvasObject canvasObject;
    private BuildSource buildSource;
    private VirtualVideo.Size outputSize;

    public CustomDrawObject(float timelineFrom, float timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    /**
     * @param progress 0..1 over the object's duration
     */
    public abstract void draw(CanvasObject canvas, float progress);

    @Override
    public CustomDrawObject clone() {
        try {
            return (CustomDrawObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    public void bindCanvasObjectInternal(CanvasObject canvas, BuildSource source) {
        canvasObject = canvas;
        buildSource = source;
    }

    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /**
     * Takes the output size the object is drawn at.
     */
    public void fixMediaList(VirtualVideo.Size size) {
        outputSize = size;
    }

    /**
     * Media layers the object brings along; a drawn object has none.
     */
    public List<VisualM> getMGroupList() {
        return new ArrayList<>();
    }

    public List<AudioObject> getOriginalAudios() {
        return new ArrayList<>();
    }
}
