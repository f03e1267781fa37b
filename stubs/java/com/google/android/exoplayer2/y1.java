// Stand-in for the R8 class y1 that holds ExoPlayer's Player.EventListener default bodies: all do nothing.
package com.google.android.exoplayer2;

public final class y1 {

    private y1() {
    }

    public static void a(Object listener, Object arg1) {
    }

    public static void b(Object listener, Object arg1, Object arg2) {
    }

    public static void c(Object listener, Object arg1) {
    }

    public static void d(Object listener, Object arg1) {
    }

    public static void e(Object listener, Object arg1) {
    }

    public static void f(Object listener, Object arg1, Object arg2) {
    }

    public static void g(Object listener, Object arg1) {
    }

    public static void h(Object listener, Object arg1, Object arg2) {
    }

    public static void i(Object listener, Object arg1) {
    }

    public static void j(Object listener, Object arg1) {
    }

    public static void k(Object listener, Object arg1) {
    }

    public static void m(Object listener, Object arg1, Object arg2) {
    }

    public static void n(Object listener, Object arg1) {
    }

    public static void o(Object listener, Object arg1, Object arg2, Object arg3) {
    }

    public static void p(Object listener, Object arg1) {
    }

    public static void q(Object listener) {
    }

    public static void r(Object listener, Object arg1) {
    }

    public static void s(Object listener, Object arg1) {
    }

    public static void t(Object listener, Object arg1, Object arg2) {
    }

    public static void u(Object listener, Object arg1, Object arg2, Object arg3) {
    }

    public static void v(Object listener, Object arg1, Object arg2) {
    }
}
