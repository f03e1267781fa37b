package com.lantelix.tv;

import java.util.Locale;

/** Time labels of the trim and range screens. */
public class AppUtils {

    /** Milliseconds as HH:mm:ss, the form ffmpeg's -ss and -t take: 90000 gives 00:01:30. */
    public static String formatDurationHms(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Milliseconds as m:ss for a thumb's label: 90000 gives 1:30. */
    public static String formatDurationMinutes(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
