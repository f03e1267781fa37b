package com.dordavia.model;

/**
 * What the editor keeps on a clip's media (MediaObject.setTag): its range on the timeline (n),
 * the range it was cut to (r), its trim (t), whether it is a text slide (isExtPic 1) with the
 * slide's info, and its crop mode.
 */
public class VideoOb {

    public float nStart;
    public float nEnd;
    public float rStart;
    public float rEnd;
    public float tStart;
    public float tEnd;
    public int isExtPic;
    private final ExtPicInfo extPicInfo;
    private final int cropMode;
    /** Set on a reversed copy: the media it was made from. */
    private VideoObjectPack videoObjectPack;
    /** The keyframes of the clip's own animation. */
    private final MediaAnimParam animParam = new MediaAnimParam();

    public VideoOb(float nStart, float nEnd, float rStart, float rEnd, float tStart, float tEnd, int isExtPic,
                   ExtPicInfo extPicInfo, int cropMode) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.tStart = tStart;
        this.tEnd = tEnd;
        this.isExtPic = isExtPic;
        this.extPicInfo = extPicInfo;
        this.cropMode = cropMode;
    }

    public ExtPicInfo getExtPicInfo() {
        return extPicInfo;
    }

    public int getCropMode() {
        return cropMode;
    }

    public VideoObjectPack getVideoObjectPack() {
        return videoObjectPack;
    }

    public void setVideoObjectPack(VideoObjectPack videoObjectPack) {
        this.videoObjectPack = videoObjectPack;
    }

    public MediaAnimParam getAnimParam() {
        return animParam;
    }
}
