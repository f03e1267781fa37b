package com.dordavia.utils;

import java.util.Locale;

/**
 * Times as the editor shows them: minutes and seconds ("01:05"), with tenths where asked
 * ("01:05.3"), and clip durations in seconds ("2.5s"). Negative times show as 0.
 */
public class TimeFormatter {

    public static String format(long ms) {
        return format(ms, false, true);
    }

    /**
     * @param tenths       add the tenths of a second
     * @param padMinutes   minutes always in two digits
     */
    public static String format(long ms, boolean tenths, boolean padMinutes) {
        ms = Math.max(0, ms);
        long totalSeconds = ms / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String text = String.format(Locale.US, padMinutes ? "%02d:%02d" : "%d:%02d", minutes, seconds);
        if (tenths) {
            text += "." + (ms % 1000) / 100;
        }
        return text;
    }

    public static String formatTime(int ms, boolean tenths, boolean padMinutes) {
        return format(ms, tenths, padMinutes);
    }

    /**
     * A duration in seconds, to one decimal: "2.5s".
     */
    public static String formatDuration(float seconds) {
        return String.format(Locale.US, "%.1fs", Math.max(0, seconds));
    }

    public static String formatDuration(int ms) {
        return formatDuration(ms / 1000f);
    }
}
