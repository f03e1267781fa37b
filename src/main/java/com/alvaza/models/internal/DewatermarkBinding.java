package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.Media2;
import com.alvaza.internal.editor.modal.SubtitleItem;
import com.alvaza.models.DewatermarkObject;

/**
 * A mosaic or blur region built for the editor: the mask image as a blended visual over
 * [start, end) ms.
 */
public class DewatermarkBinding {
    private final SubtitleItem mask;
    private final BlendVisualM visual;

    public DewatermarkBinding(SubtitleItem mask, int startMs, int endMs, DewatermarkObject.Type type, Float value) {
        this.mask = mask;
        this.visual = new BlendVisualM(mask.getPath(), startMs, endMs, null);
        visual.setParam(28, type.ordinal(), value == null ? 0 : Math.round(value * 100));
    }

    public BlendVisualM getVisual() {
        return visual;
    }

    public BlendVisualM getBlendVisual() {
        return visual;
    }

    /**
     * The clip carrying the mask (the blended visual itself).
     */
    public Media2 getMedia() {
        return visual;
    }

    public void recycle() {
        visual.recycle();
        mask.recycle();
    }
}
