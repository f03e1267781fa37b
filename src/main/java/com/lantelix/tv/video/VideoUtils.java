/*
 * Formats second counts as clock strings, and reads a video's duration and single frames through
 * MediaMetadataRetriever. Each retriever is released in a finally block, and read failures become
 * 0 or null rather than exceptions.
 */
package com.lantelix.tv.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class VideoUtils {

    /**
     * Formats time to HH:MM:SS
     */
    public static String formatTime(long timeInSeconds) {
        // Example: 3725 gives 1 hour, the remaining 125 gives 2 minutes and 5 seconds, so the
        // result is "01:02:05". Hours of 10 or more print without padding, so 36000 gives
        // "10:00:00".
        long hours = timeInSeconds / 3600;
        timeInSeconds = timeInSeconds - (hours * 3600);
        long minutes = timeInSeconds / 60;
        timeInSeconds = timeInSeconds - (minutes * 60);
        long seconds = timeInSeconds;

        String time = "";
        if (hours < 10) {
            time += "0";
        }
        time += hours + ":";
        if (minutes < 10) {
            time += "0";
        }
        time += minutes + ":";
        if (seconds < 10) {
            time += "0";
        }
        time += seconds;

        return time;
    }


    /**
     * Formats time to MM:SS
     * Hours are shown only if they are between 1 and 9.
     */
    public static String formatTimeOmitZeroHours(long timeInSeconds) {
        long hours = timeInSeconds / 3600;
        timeInSeconds = timeInSeconds - (hours * 3600);
        long minutes = timeInSeconds / 60;
        timeInSeconds = timeInSeconds - (minutes * 60);
        long seconds = timeInSeconds;

        String time = "";

        // Example: 125 gives "02:05" and 3725 gives "01:02:05", while 36065 gives "01:05" because
        // hours of 10 or more are dropped.
        if (hours < 10 && hours != 0) {
            time += "0" + hours + ":";
        }

        if (minutes < 10) {
            time += "0";
        }
        time += minutes + ":";

        if (seconds < 10) {
            time += "0";
        }
        time += seconds;

        return time;
    }


    /**
     * Returns the video's duration in seconds, or 0 if it can't be read.
     */

    public static long getVideoDurationSeconds(Activity context, Uri uri) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(context, uri);
                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration makes parseLong throw, and the outer catch turns that into 0.
                // Integer division truncates, so 2999 ms gives 2.
                long timeInMillis = Long.parseLong(durationStr);
                return timeInMillis / 1000;
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * @param sec
     * @return Bitmap of particular seconds video frame, or null if it can't be read
     */


    public static Bitmap getVideoFrame(Activity context, Uri uri, long sec) {
        try {
            // seconds to microseconds
            String secondsStr = sec + "000000";
            MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
            try {
                mMMR.setDataSource(context, uri);
                // The six appended zeros turn, for example, 3 s into 3000000 µs. With only a time
                // argument, the retriever may return a frame near that time rather than exactly at
                // it.
                Bitmap bitmap = mMMR.getFrameAtTime(Long.parseLong(secondsStr));
                return bitmap;
            } finally {
                mMMR.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
