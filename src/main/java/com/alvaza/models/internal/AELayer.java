/*
 * Fixed description of one AE template layer, plus one mutable slot for the media that replaces
 * it. Start and end bound the single interval that getTimeLines reports, and the end divided by
 * the template duration gives getPlayRatio.
 */
package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of an AE template: the asset it draws (refId, file), when it is shown and the
 * media put in its place.
 */
public class AELayer implements Cloneable {
    private final String name;
    private final String refId;
    private final String path;
    private final AEFragmentInfo.LayerType layerType;
    private final float startTime;
    private final float endTime;
    private final float templateDuration;
    private final int width;
    private final int height;
    private MediaObject mediaObject;

    public AELayer(String name, String refId, String path, AEFragmentInfo.LayerType layerType,
                   float startTime, float endTime, float templateDuration, int width, int height) {
        this.name = name;
        this.refId = refId;
        this.path = path;
        this.layerType = layerType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.templateDuration = templateDuration;
        this.width = width;
        this.height = height;
    }

    @Override
    public AELayer clone() {
        try {
            return (AELayer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * The template's own image for this layer.
     */
    public String getPath() {
        return path;
    }

    public AEFragmentInfo.LayerType getLayerType() {
        return layerType;
    }

    public boolean isMediaLayer() {
        // Only layers of type EDIT take user media; any other type, or a null type, gives false.
        return layerType == AEFragmentInfo.LayerType.EDIT;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    /**
     * The share of the template up to this layer's end, 0..1.
     */
    public float getPlayRatio() {
        // An end of 3 in a template of 6 gives 0.5; a duration of 0 or less gives 0 instead of
        // dividing.
        return templateDuration > 0 ? endTime / templateDuration : 0;
    }

    /**
     * Width / height of the layer's image; 0 when unknown.
     */
    public float getAspectRatio() {
        // 1920 x 1080 gives about 1.78; a height of 0 or less gives 0.
        return height > 0 ? (float) width / height : 0;
    }

    public List<AEFragmentInfo.TimeLine> getTimeLines() {
        // Builds a new one-element list on each call, so changes to it do not reach the layer.
        List<AEFragmentInfo.TimeLine> list = new ArrayList<>();
        list.add(new AEFragmentInfo.TimeLine(startTime, endTime));
        return list;
    }
}
