package com.lantelix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lantelix.tv.home.AnalyticsEvent;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.Locale;

/** Time labels for the trim and range screens, the app preferences and the analytics log. */
public class AppUtils {

    /** Milliseconds as "HH:mm:ss.SSS", the form a trim start or length is given in. */
    public static String formatDurationHms(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000);
    }

    /** Milliseconds as "mm:ss" for a label. */
    public static String formatDurationMinutes(int millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60_000, millis / 1000 % 60);
    }

    /** Same as formatDurationHms. */
    public static String formatTime(long millis) {
        return formatDurationHms(millis);
    }

    /** Same as formatDurationMinutes. */
    public static String formatLabel(int millis) {
        return formatDurationMinutes(millis);
    }

    public static SharedPreferences getPreferences(Context context) {
        return AppHelper.getPreferences(context);
    }

    /** An analytics event, as AppHelper.logAnalyticsEvent logs it. */
    public static void logEvent(String event, String eventSource, String params, String videoId, String userId,
                                String otherUserId, String screenName, String sourceScreen, String soundId,
                                String categoryId, String recordingFilterName, String soundSection, String timeTaken,
                                String countOfEvent, boolean timeOfEvent) {
        AppHelper.logAnalyticsEvent(event, eventSource, params, videoId, userId, otherUserId, screenName, sourceScreen,
                soundId, categoryId, recordingFilterName, soundSection, timeTaken, countOfEvent, timeOfEvent);
    }

    /** One view of a video up to positionSeconds, logged as a "video_stream" event from the given screen. */
    public void reportVideoView(Context context, HomePOJO video, long positionSeconds, String source) {
        if (video == null) {
            return;
        }
        logEvent("video_stream", source, null, video.video_id, null, null, source, null, null, null, null, null,
                String.valueOf(positionSeconds), null, false);
    }

    /** Readies the app preferences for a screen that may be the first one opened (a link or a push); force reads them again. */
    public static void init(Activity activity, Boolean force) {
        if (Boolean.TRUE.equals(force) || AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(activity);
        }
    }

    /** Uploads a feed page's analytics event to the events endpoint. */
    public static void sendEvent(Context context, AnalyticsEvent event) {
        AppHelper.startEventUpload(context, event);
    }
}
