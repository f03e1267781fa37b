package com.pedro.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the rtmp-rtsp stream client's OpenGlView, the surface the camera preview is drawn
 * on: a plain SurfaceView. e() and a() mute and unmute the video sent (the renamed muteVideo and
 * unMuteVideo of its GL interface).
 */
public class OpenGlView extends SurfaceView {
    private boolean videoMuted;

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void e() {
        videoMuted = true;
    }

    public void a() {
        videoMuted = false;
    }
}
