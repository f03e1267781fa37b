// Stand-in for the R8 class t2.c_2 that holds ExoPlayer's DeviceListener default bodies: both do nothing.
package com.google.android.exoplayer2.t2;

public final class c_2 {

    private c_2() {
    }

    public static void a(Object listener, Object arg1) {
    }

    public static void b(Object listener, Object arg1, Object arg2) {
    }
}
