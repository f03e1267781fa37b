/*
 * Sends messages to android.util.Log under a shared or given tag. A static debug flag gates info
 * output.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

/**
 * The engine's logger: errors and warnings always go out, info only with debug enabled.
 */
public class LogUtil {
    private static String tag = "AlvaZa";
    private static boolean debug = false;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setTag(String newTag) {
        // A null tag is ignored and the current tag kept.
        if (newTag != null) {
            tag = newTag;
        }
    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never gets null.
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
