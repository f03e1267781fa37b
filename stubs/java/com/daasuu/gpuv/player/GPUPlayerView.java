// Stand-in for GPUVideo's GPUPlayerView, an OpenGL renderer of a player's frames: a plain View that
// keeps the player and scale type it is given and draws nothing.
package com.daasuu.gpuv.player;

import android.content.Context;
import android.view.View;

public class GPUPlayerView extends View {
    private Object player;
    private b_2 scaleType;

    public GPUPlayerView(Context context) {
        super(context);
    }

    public void setPlayerScaleType(b_2 scaleType) {
        this.scaleType = scaleType;
    }

    /** Renamed setSimpleExoPlayer. */
    public void a(Object player) {
        this.player = player;
    }

    public void onResume() {
    }
}
