package com.dordavia.model;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dordavia.ui.SubInfo;
import com.dordavia.utils.TimeUtils;

import java.util.Collections;

/**
 * A picture-in-picture overlay (also the image watermark): its media, its thumbnail, its strip on
 * the timeline and its size factor.
 */
public class CollageInfo {

    private final int id;
    private MediaObject mediaObject;
    private String thumbPath;
    private SubInfo subInfo;
    private float disf = 1f;

    public CollageInfo(MediaObject mediaObject, String thumbPath, SubInfo subInfo) {
        id = TimeUtils.nextId();
        this.mediaObject = mediaObject;
        this.thumbPath = thumbPath;
        this.subInfo = subInfo;
    }

    /** A copy with its own media and strip, under the same id. */
    public CollageInfo(CollageInfo other) {
        id = other.id;
        mediaObject = other.mediaObject == null ? null : other.mediaObject.clone();
        thumbPath = other.thumbPath;
        subInfo = other.subInfo == null ? null : other.subInfo.clone();
        disf = other.disf;
    }

    public int getId() {
        return id;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMedia(MediaObject mediaObject, String thumbPath) {
        this.mediaObject = mediaObject;
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public SubInfo getSubInfo() {
        return subInfo;
    }

    public void setSubInfo(SubInfo subInfo) {
        this.subInfo = subInfo;
    }

    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    /** Places the media on the timeline at [from, to] seconds; the strip follows. */
    public void fixMediaLine(float from, float to) {
        mediaObject.setTimelineRange(from, to);
        if (subInfo != null) {
            subInfo.setTimeLine(TimeUtils.toMillis(from), TimeUtils.toMillis(to));
        }
    }

    /**
     * Trims the overlay to [from, to] ms on the timeline: the source's trim moves with the ends
     * (at the media's speed), so the picture stays where it was in time.
     */
    public void updateMixInfo(int from, int to) {
        float speed = mediaObject.getSpeed();
        float trimStart = mediaObject.getTrimStart()
                + (TimeUtils.toSeconds(from) - mediaObject.getTimelineFrom()) * speed;
        float trimEnd = trimStart + (TimeUtils.toSeconds(to) - TimeUtils.toSeconds(from)) * speed;
        mediaObject.setTimeRange(Math.max(0, trimStart), trimEnd);
        fixMediaLine(TimeUtils.toSeconds(from), TimeUtils.toSeconds(to));
    }

    public void changeFilter(VisualFilterConfig filter) {
        try {
            mediaObject.changeFilterList(filter == null
                    ? Collections.<VisualFilterConfig>emptyList() : Collections.singletonList(filter));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Shows the whole picture again instead of its cut-out (blended) part. */
    public void removeCutout() {
        mediaObject.setBlendEnabled(false);
    }
}
