package com.dordavia.utils;

import com.alvaza.models.caption.CaptionLiteObject;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.GraffitiInfo;

import java.util.ArrayList;

/**
 * The edited project's store for what the panels keep between openings: the original sound's
 * mix level, the cover caption, the doodles and the image watermark.
 */
public class VolumeController {

    /** Mix level of the clips' own sound, 0-100. */
    private int factor = 50;
    private CaptionLiteObject coverCaption;
    private ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    private CollageInfo watermark;

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public void updateFactor(int factor) {
        setFactor(factor);
    }

    public CaptionLiteObject getCoverCaption() {
        return coverCaption;
    }

    public void setCoverCaption(CaptionLiteObject coverCaption) {
        this.coverCaption = coverCaption;
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    public void setGraffitiList(ArrayList<GraffitiInfo> graffitiList) {
        this.graffitiList = graffitiList == null ? new ArrayList<GraffitiInfo>() : graffitiList;
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    /** null removes the watermark. */
    public void setWatermark(CollageInfo watermark) {
        this.watermark = watermark;
    }
}
