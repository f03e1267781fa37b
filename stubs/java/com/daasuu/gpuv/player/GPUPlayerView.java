// Stand-in for GPUVideo's GPUPlayerView, an OpenGL renderer of a player's frames: a plain View that
// keeps the player and scale type it is given and draws nothing.
package com.daasuu.gpuv.player;

import android.content.Context;
import android.view.View;

public class GPUPlayerView extends View {
    private Object player;
    private PlayerScaleType scaleType;

    public GPUPlayerView(Context context) {
        super(context);
    }

    public void setPlayerScaleType(PlayerScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSimpleExoPlayer(Object player) {
        this.player = player;
    }

    public void onResume() {
    }
}
