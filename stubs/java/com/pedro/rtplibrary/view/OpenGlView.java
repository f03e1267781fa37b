// Stand-in for the rtmp-rtsp client's OpenGlView: a plain SurfaceView; e() and a() mute and unmute the video
// (the renamed muteVideo and unMuteVideo of its GL interface).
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

    public void e() {
        videoMuted = true;
    }

    public void a() {
        videoMuted = false;
    }
}
