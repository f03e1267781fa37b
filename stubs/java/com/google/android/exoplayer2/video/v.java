// Stand-in for the R8 class video.v that holds ExoPlayer's VideoListener default bodies: all do nothing.
package com.google.android.exoplayer2.video;

public final class v {

    private v() {
    }

    public static void a(Object listener) {
    }

    public static void b(Object listener, Object arg1, Object arg2) {
    }

    public static void c(Object listener, Object arg1, Object arg2, Object arg3, Object arg4) {
    }

    public static void d(Object listener, Object arg1) {
    }
}
