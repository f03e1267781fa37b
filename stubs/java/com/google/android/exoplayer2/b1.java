// Stand-in for ExoPlayer's ExoPlaybackException under its R8 name b1: the errors the player reports.
package com.google.android.exoplayer2;

import java.io.IOException;

public class b1 extends ExoPlaybackException {

    b1(int type, Throwable cause) {
        super(type, cause);
    }

    static b1 createForSource(IOException cause) {
        return new b1(TYPE_SOURCE, cause);
    }
}
