/*
 * Writes verbose log messages under one fixed video-trimmer tag.
 */
package com.lantelix.tv.video;

import android.util.Log;

/**
 * Debug class
 */

public class TrimmerLog {

    public static void log(String message) {
        Log.v("VIDEO_TRIMMER ::", message);
    }
}
