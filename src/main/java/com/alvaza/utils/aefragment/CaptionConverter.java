/*
 * Places a caption image on the output as one subtitle item. The caption's relative rectangle is
 * multiplied by the output width and height, and its times in seconds are rounded to milliseconds.
 * convert uses the size last given to setOutputSize.
 */
package com.alvaza.utils.aefragment;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.SubtitleItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns caption images into timeline items placed in the output frame.
 */
public class CaptionConverter {
    /**
     * This is null until setOutputSize is called, in which case convert leaves the rectangle in
     * relative units.
     */
    private VirtualVideo.Size outputSize;

    public CaptionConverter() {
    }

    public void setOutputSize(VirtualVideo.Size size) {
        outputSize = size;
    }

    public List<SubtitleItem> convert(CaptionLiteObject caption) {
        return createItems(caption, outputSize);
    }

    public static List<SubtitleItem> createItems(CaptionLiteObject caption, VirtualVideo.Size size) {
        List<SubtitleItem> list = new ArrayList<>();
        // The list always holds exactly one item.
        list.add(createItem(caption, size));
        return list;
    }

    /**
     * The caption's image over its time range, its rectangle (0..1) scaled to the output size.
     */
    public static SubtitleItem createItem(CaptionLiteObject caption, VirtualVideo.Size size) {
        RectF show = caption.getShowRectF();
        // Without a size both factors are 1, so the rectangle stays relative.
        int width = size == null ? 1 : size.width;
        int height = size == null ? 1 : size.height;
        // Example: left 0.1 and right 0.5 on a 1280-wide output give 128 and 640.
        RectF rect = new RectF(show.left * width, show.top * height, show.right * width, show.bottom * height);
        // A span from 1.25 s to 3.5 s becomes 1250 to 3500 ms.
        return new SubtitleItem(caption.getPath(), MiscUtils.s2ms(caption.getTimelineFrom()),
                MiscUtils.s2ms(caption.getTimelineTo()), rect);
    }
}
