// Stand-in for the R8 class z1 that holds ExoPlayer's Player.Listener default bodies (cues, metadata): both do nothing.
package com.google.android.exoplayer2;

public final class z1 {

    private z1() {
    }

    public static void a(Object listener, Object arg1) {
    }

    public static void b(Object listener, Object arg1) {
    }
}
