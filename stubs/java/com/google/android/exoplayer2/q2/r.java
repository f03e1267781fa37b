// Stand-in for the R8 class q2.r that holds ExoPlayer's AudioListener default bodies: both do nothing.
package com.google.android.exoplayer2.q2;

public final class r {

    private r() {
    }

    public static void a(Object listener, Object arg1) {
    }

    public static void b(Object listener, Object arg1) {
    }
}
