package com.dordavia.model;

import android.graphics.RectF;
import android.util.SparseArray;

/**
 * A caption or sticker style from the style catalogue: its look (frames, text colour, font key,
 * where the text sits), whether it is downloaded and where it is stored.
 */
public class MaterialItem {

    public int id;
    /** The style's kind as the engine's caption frames know it. */
    public int type;
    public boolean isVertical;
    public boolean singleLine;
    public boolean downloaded;
    /** Key of the style's font in the font list. */
    public String ttfKey;
    /** Where the text sits, in the preview's fractions. */
    public RectF showRect = new RectF();
    /** The style's frames by frame id. */
    public SparseArray<FrameInfo> frameArray = new SparseArray<>();
    /** Interval between the style's frames, ms. */
    public int frameValue;
    public float disf = 1f;
    public float angle;
    /** Local folder of the downloaded style. */
    public String path;
    public String icon;

    private String text;
    private int textColor;
    private int frameId;
    private int layoutMode;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getLayoutMode() {
        return layoutMode;
    }
}
