// Stand-in for the rtmp-rtsp client's OpenGlView: a plain SurfaceView; muteVideo() and unMuteVideo() mute
// and unmute the video (as its GL interface does).
package com.pedro.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OpenGlView extends SurfaceView {
    private boolean videoMuted;

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void muteVideo() {
        videoMuted = true;
    }

    public void unMuteVideo() {
        videoMuted = false;
    }
}
