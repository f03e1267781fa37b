// Stand-in for Media for Mobile's MediaComposer: setTargetVideoFormat(..) sets the target video format.
package org.m4m;

public class MediaComposer {
    protected VideoFormat videoFormat;

    public void setTargetVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }
}
