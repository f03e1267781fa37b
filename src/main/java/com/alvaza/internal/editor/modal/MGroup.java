/*
 * Composites a list of visuals as one layer. Each member is added at most once and gets its group
 * back-pointer set. remove and release clear that back-pointer again. Membership changes mark
 * change bit 1. Three more layout options use flag bits 27 to 29. A positive aspect ratio set on
 * the group overrides the width/height ratio from M.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of visuals composited as one layer (a scene, a picture-in-picture track or the clips
 * of one AE layer).
 */
public class MGroup extends VisualM {
    private static final long FLAG_COMBINED = 1L << 27;
    private static final long FLAG_MULTIPLE = 1L << 28;
    private static final long FLAG_SINGLE = 1L << 29;

    /**
     * Keeps insertion order; addVisual skips nulls and entries that contains() already finds.
     */
    private final List<VisualM> visuals = new ArrayList<>();
    private Object tag;
    private float aspectRatio;

    public MGroup() {
        super();
    }

    public MGroup(List<VisualM> items) {
        this();
        if (items != null) {
            for (VisualM item : items) {
                addVisual(item);
            }
        }
    }

    public void addVisual(VisualM visual) {
        // Nulls and members already in the group are ignored, without marking a change.
        if (visual != null && !visuals.contains(visual)) {
            visuals.add(visual);
            visual.setGroup(this);
            changes.mark(1L);
        }
    }

    public void addObject(ImageObject object) {
        addVisual(object);
    }

    public void remove(VisualM visual) {
        // The group pointer is reset and a change marked only if the visual was actually a member.
        if (visuals.remove(visual)) {
            visual.setGroup(null);
            changes.mark(1L);
        }
    }

    public VisualM getVisual(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < visuals.size() ? visuals.get(index) : null;
    }

    public List<VisualM> getVisuals() {
        // Returns the live list. Edits made through it skip setGroup and the change bits.
        return visuals;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setCombined(boolean combined) {
        toggleFlags(FLAG_COMBINED, combined);
    }

    public void setMultiple(boolean multiple) {
        toggleFlags(FLAG_MULTIPLE, multiple);
    }

    public void setSingle(boolean single) {
        toggleFlags(FLAG_SINGLE, single);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public float getDisAspectRatio(float min) {
        // Zero or a negative value falls back to M's width/height ratio. For example, 0 on a
        // 1080x1920 group gives 0.5625.
        return aspectRatio > 0 ? aspectRatio : super.getDisAspectRatio(min);
    }

    @Override
    public void release() {
        // Each member is detached before the list is cleared and the base stores are released.
        for (VisualM visual : new ArrayList<>(visuals)) {
            visual.setGroup(null);
        }
        visuals.clear();
        super.release();
    }

    public static final Creator<MGroup> CREATOR = new Creator<MGroup>() {
        @Override
        public MGroup createFromParcel(Parcel source) {
            MGroup group = new MGroup();
            group.readFromParcel(source);
            return group;
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };
}
