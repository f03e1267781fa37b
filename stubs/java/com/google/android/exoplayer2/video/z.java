// Stand-in for ExoPlayer's VideoSize under its R8 name video.z: c and d are width and height.
package com.google.android.exoplayer2.video;

public class z {
    public final int c;
    public final int d;

    public z(int width, int height) {
        this.c = width;
        this.d = height;
    }
}
